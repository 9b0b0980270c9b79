package com.velrimex.dorrato;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Any message received here exits the app.
 */
final class ActivityRefreshHandler extends Handler {



    final ActivityMain activity;
    ActivityRefreshHandler(ActivityMain activityMain, Looper looper) {
        super(looper);
        activity = activityMain;
    }
    @Override
    public final void handleMessage(Message message) {
        activity.exitApp();
    }

}
