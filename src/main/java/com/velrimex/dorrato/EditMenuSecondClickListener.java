package com.velrimex.dorrato;

import android.view.View;

/**
 * Opens effects for the selected track, or shows a toast when no track is selected.
 */
final class EditMenuSecondClickListener  implements View.OnClickListener  {

    final ViewMenuEdit editMenu;
    EditMenuSecondClickListener(ViewMenuEdit viewMenuEdit) {
        editMenu = viewMenuEdit;

    }

    @Override
    public final void onClick(View view) {
        editMenu.trackView = TrackGroup.instance.getSelectedTrack();
        if (editMenu.trackView != null) {
            editMenu.trackView. openEffects();

        }
        else {
            ActivityMain p = ActivityMain.instance;
            if (p != null) {
                p.showSavedToast();
            }
        }

    }


}
