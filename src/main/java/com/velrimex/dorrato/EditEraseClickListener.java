package com.velrimex.dorrato;

import android.view.View;

/**
 * The Erase button: erases the selection of the selected track, or shows a toast when no track is
 * selected.
 */
final class EditEraseClickListener implements View.OnClickListener  {

    final ViewMenuEdit editMenu;
    EditEraseClickListener(ViewMenuEdit viewMenuEdit) {
        editMenu = viewMenuEdit;

    }

    @Override
    public final void onClick(View view) {
        editMenu.trackView = TrackGroup.instance.getSelectedTrack();
        if (editMenu.trackView != null) {
            editMenu.trackView. eraseSelection();

        }
        else {
            ActivityMain p = ActivityMain.instance;
            if (p != null) {
                p.showSelectTrackToast();
            }
        }

    }


}
