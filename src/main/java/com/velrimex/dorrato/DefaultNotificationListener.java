package com.velrimex.dorrato;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * Sets the given URI as the default notification sound when the dialog is confirmed.
 */
final class DefaultNotificationListener implements DialogInterface.OnClickListener  {

    final ActivityMain activity;
    final Uri uri;

    DefaultNotificationListener(ActivityMain activityMain, Uri uri1) {
        activity = activityMain;
        uri = uri1;

    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        activity.setDefaultNotificationSound(uri);
    }
}
