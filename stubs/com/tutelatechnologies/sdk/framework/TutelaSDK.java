/*
 * Stand-in for the Tutela SDK (not served by any registry): a plain stand-in that runs no service
 * and collects nothing. It never sends its deployment-key broadcast, so registered receivers hear
 * nothing.
 */
package com.tutelatechnologies.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class TutelaSDK {
    TutelaSDK() {
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    }

    public void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
    }

    public void initializeWithApiKey(String apiKey, Context context) {
    }

    public void stopTutelaService(Context context) throws TUException {
    }

    public void userConsent(Context context, boolean hasConsent) {
    }
}
