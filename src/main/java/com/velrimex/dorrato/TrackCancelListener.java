/*
 * Forwards a dialog's cancel to the owning ViewTrack's onDialogCancel.
 */
package com.velrimex.dorrato;

import android.content.DialogInterface;

final class TrackCancelListener implements DialogInterface.OnCancelListener
{
    final ViewTrack track;

    public final void onCancel(DialogInterface dialoginterface)
    {
        track.onDialogCancel();
    }

    TrackCancelListener(ViewTrack viewtrack)
    {
        track = viewtrack;
    }
}
