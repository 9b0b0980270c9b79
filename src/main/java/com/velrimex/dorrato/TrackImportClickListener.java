/*
 * Opens the file chooser on the currently selected track and records that track in the shared
 * buttons. With no selection, it shows the select-a-track toast instead.
 */
package com.velrimex.dorrato;

import android.view.View;

final class TrackImportClickListener implements View.OnClickListener
{
    final TrackMenuButtons buttons;

    public final void onClick(View view)
    {
        buttons.selectedTrack = TrackGroup.instance.getSelectedTrack();
        ViewTrack selected = buttons.selectedTrack;
        if (selected != null)
        {
            selected.showFileChooser();
            return;
        }
        ActivityMain.instance.showSelectTrackToast();
    }

    TrackImportClickListener(TrackMenuButtons trackmenubuttons)
    {
        buttons = trackmenubuttons;
    }
}
