/*
 * Shows a cancelable number picker dialog over the main activity for the selected track, or the
 * select-a-track toast when no track is selected.
 */
package com.velrimex.dorrato;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import app.dorrato.support.NumberPickerDialog;

final class TrackTrimClickListener implements View.OnClickListener
{
    final TrackMenuButtons buttons;

    public final void onClick(View view)
    {
        // The selection is stored in the shared buttons; the dialog itself receives only the
        // context.
        buttons.selectedTrack = TrackGroup.instance.getSelectedTrack();
        if (buttons.selectedTrack != null)
        {
            try
            {
                Context context = ActivityMain.instance;
                Dialog dialog = new NumberPickerDialog(context);
                dialog.setCancelable(true);
                dialog.show();
                return;
            }
            catch (Exception exception)
            {
                // A failure to build or show the dialog ends the click with nothing shown.
                return;
            }
        }
        if (ActivityMain.instance != null)
        {
            ActivityMain.instance.showSelectTrackToast();
        }
    }

    TrackTrimClickListener(TrackMenuButtons trackmenubuttons)
    {
        buttons = trackmenubuttons;
    }
}
