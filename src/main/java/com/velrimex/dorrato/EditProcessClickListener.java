package com.velrimex.dorrato;

import android.view.View;

/**
 * The Process button: moves the selection of the selected track, or shows a toast when no track
 * is selected.
 */
final class EditProcessClickListener  implements View.OnClickListener  {

    final ViewMenuEdit editMenu;
    EditProcessClickListener(ViewMenuEdit viewMenuEdit) {
        editMenu = viewMenuEdit;

    }

    @Override
    public final void onClick(View view) {
        editMenu.trackView = TrackGroup.instance.getSelectedTrack();
        if (editMenu.trackView != null) {
            editMenu.trackView. moveSelection();

        }
        else {
            ActivityMain p = ActivityMain.instance;
            if (p != null) {
                p.showSelectTrackToast();
            }
        }

    }


}
