package com.raltatia;

import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Stops the phone state listener and quits the handler thread of a TrafficMonitor.
 */
public class PhoneListenerStopper implements Runnable {
    public final TrafficMonitor trafficMonitor;
    public final TelephonyManager telephonyManager;

    public PhoneListenerStopper(TrafficMonitor monitor, TelephonyManager manager) {
        this.trafficMonitor = monitor;
        this.telephonyManager = manager;
    }

    @Override
    public void run() {
        TelephonyManager manager = this.telephonyManager;
        if (manager != null) {
            // LISTEN_NONE unregisters the listener from the telephony manager.
            manager.listen(this.trafficMonitor.phoneStateCallback, PhoneStateListener.LISTEN_NONE);
        }
        HandlerThread handlerThread = this.trafficMonitor.handlerThread;
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }
}
