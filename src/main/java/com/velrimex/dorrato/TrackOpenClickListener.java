/*
 * Opens the file dialog of the selected track, or shows the select-track toast when no track is
 * selected.
 */
package com.velrimex.dorrato;

import android.view.View;

final class TrackOpenClickListener  implements View.OnClickListener  {

    final TrackMenuButtons buttons;
    TrackOpenClickListener(TrackMenuButtons trackMenuButtons) {
        buttons = trackMenuButtons;

    }

    @Override
    public final void onClick(View view) {
        // The selection is looked up at click time and stored in the buttons' shared selected
        // field.
        buttons.selected = TrackGroup.instance.getSelectedTrack();
        if (buttons.selected != null) {
            buttons. selected.openFileDialog();
        }
        else {
            ActivityMain.instance.showSelectTrackToast();
        }
    }
}
