/*
 * Handler bound to the given looper that ends the app: any message, whatever its code or
 * arguments, makes the activity run exitApp on that looper's thread.
 */
package com.velrimex.dorrato;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ExitAppHandler extends Handler {



    final ActivityMain activity;
    ExitAppHandler(ActivityMain activityMain, Looper looper) {
        super(looper);
        activity = activityMain;
    }
    @Override
    public final void handleMessage(Message message) {
        activity.exitApp();
    }

}
