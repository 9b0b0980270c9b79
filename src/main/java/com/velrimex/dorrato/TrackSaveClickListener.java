/*
 * Needs a selected track, then saves the project if it is unsaved or shares its saved file. The
 * track is only recorded in the buttons, not passed on.
 */
package com.velrimex.dorrato;

import android.view.View;

final class TrackSaveClickListener implements View.OnClickListener
{
    final TrackMenuButtons buttons;

    public final void onClick(View view)
    {
        buttons.selectedTrack = TrackGroup.instance.getSelectedTrack();
        if (buttons.selectedTrack != null)
        {
            if (ActivityMain.instance.savedName == null)
            {
                ActivityMain.instance.saveProject();
                return;
            }
            ActivityMain.instance.shareFile(ActivityMain.instance.savedName);
            return;
        }
        // Without a selection, the toast appears only while the main activity exists.
        if (ActivityMain.instance != null)
        {
            ActivityMain.instance.showSelectTrackToast();
        }
    }

    TrackSaveClickListener(TrackMenuButtons trackmenubuttons)
    {
        buttons = trackmenubuttons;
    }
}
