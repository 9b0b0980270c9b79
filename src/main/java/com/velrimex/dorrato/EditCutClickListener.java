package com.velrimex.dorrato;

import android.view.View;

/**
 * The Cut button: cuts the selection out of the selected track, or shows a toast when no track
 * is selected.
 */
final class EditCutClickListener implements View.OnClickListener  {

    final ViewMenuEdit editMenu;
    EditCutClickListener(ViewMenuEdit viewMenuEdit) {
        editMenu = viewMenuEdit;

    }

    @Override
    public final void onClick(View view) {
        editMenu.trackView = TrackGroup.instance.getSelectedTrack();
        if (editMenu.trackView != null) {

            editMenu.trackView. cutSelection();

        }
        else {
            ActivityMain p = ActivityMain.instance;
            if (p != null) {
                p.showSelectTrackToast();
            }
        }

    }


}
