/*
 * Toggles playback of the selected track, or shows the select-track toast when no track is
 * selected.
 */
package com.velrimex.dorrato;

import android.view.View;

final class TrackPlayClickListener implements View.OnClickListener  {

    final TrackMenuButtons buttons;
    TrackPlayClickListener(TrackMenuButtons trackMenuButtons) {
        buttons = trackMenuButtons;

    }

    @Override
    public final void onClick(View view) {
        // The selection is looked up at click time and kept in the buttons' shared selected field.
        buttons.selected = TrackGroup.instance.getSelectedTrack();
        if (buttons.selected != null) {
            buttons.selected.togglePlayback();
            buttons.selected.seekOthers(0);

        }
        else {
            ActivityMain.instance.showSelectTrackToast();
        }

    }
}
