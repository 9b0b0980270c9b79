package com.velrimex.dorrato;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Sets the given URI as the ringtone when the dialog is confirmed.
 */
final class OpenUriDialogListener implements DialogInterface.OnClickListener  {

    final ActivityMain activity;
    final Uri uri;

    OpenUriDialogListener(ActivityMain activityMain, Uri uri1) {
        activity = activityMain;
        uri = uri1;

    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        activity.setRingtone(uri);
    }
}
