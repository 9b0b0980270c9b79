/*
 * Ties the send receiver and the background flag to a lifecycle owner. onCreate registers the
 * receiver and onDestroy unregisters it, so for one owner these calls must come in that order.
 * onStart and onStop switch the background flag kept in preferences. onStop also broadcasts the
 * send action inside this package, and the registered receiver turns that broadcast into an
 * immediate upload of the batch.
 */
package com.solmetro.sdk.locationdata.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.solmetro.sdk.locationdata.core.Constants;
import com.solmetro.sdk.locationdata.core.PreferenceManager;
import com.solmetro.sdk.locationdata.service.SendLocationReceiver;

/**
 * Keeps the send receiver registered while its owner lives, records whether the app is in the
 * background, and asks for an upload of the batch when it goes there.
 */
public class MyLifeCycleObserver implements DefaultLifecycleObserver {
    private final Context context;
    private final SendLocationReceiver receiver;
    private final PreferenceManager preferenceManager;

    public MyLifeCycleObserver(Context context, SendLocationReceiver receiver) {
        // The application context outlives the owner, so neither the registration nor the
        // broadcasts keep an activity alive.
        this.context = context.getApplicationContext();
        this.receiver = receiver;
        this.preferenceManager = new PreferenceManager(context);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_SEND);
        // On Android 13 and later the receiver is registered as not exported, so other apps cannot
        // deliver the action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        preferenceManager.setIsBackground(false);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        preferenceManager.setIsBackground(true);
        // setPackage limits delivery of the send action to this app's receivers.
        context.sendBroadcast(new Intent(Constants.BROADCAST_SEND).setPackage(context.getPackageName()));
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // If the receiver was never registered, unregisterReceiver throws
        // IllegalArgumentException, so this depends on onCreate having run first.
        context.unregisterReceiver(receiver);
    }
}
