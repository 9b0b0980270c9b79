/*
 * A broadcast receiver that asks the engine singleton to upload its batched locations when the
 * send action arrives.
 */
package com.solmetro.sdk.locationdata.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetro.sdk.locationdata.core.Constants;
import com.solmetro.sdk.locationdata.core.NewEngine;

/**
 * On Constants.BROADCAST_SEND, uploads the batched locations now.
 */
public class SendLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NewEngine engine = NewEngine.getInstance(context);
        // If the engine is null or the action is a different one, the broadcast is dropped without
        // an upload.
        if (engine != null && Constants.BROADCAST_SEND.equals(intent.getAction())) {
            engine.sendLocations();
        }
    }
}
