package com.velrimex.dorrato;

import android.view.View;

/**
 * Opens the mixer for the selected track, or shows a toast when no track is selected.
 */
final class EditMenuThirdClickListener implements View.OnClickListener  {

    final ViewMenuEdit editMenu;
    EditMenuThirdClickListener(ViewMenuEdit viewMenuEdit) {
        editMenu = viewMenuEdit;

    }

    @Override
    public final void onClick(View view) {
        editMenu.trackView = TrackGroup.instance.getSelectedTrack();
        if (editMenu.trackView != null) {
            editMenu.trackView. openMixer();

        }
        else {
            ActivityMain p = ActivityMain.instance;
            if (p != null) {
                p.showSavedToast();
            }
        }

    }


}
