package com.raltatia;

import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Stops the phone state listener and quits the handler thread of a ServiceStateMonitor.
 */
public class PhoneListenerStopper implements Runnable {
    public final ServiceStateMonitor serviceStateMonitor;
    public final TelephonyManager telephonyManager;

    public PhoneListenerStopper(ServiceStateMonitor monitor, TelephonyManager manager) {
        this.serviceStateMonitor = monitor;
        this.telephonyManager = manager;
    }

    @Override
    public void run() {
        TelephonyManager manager = this.telephonyManager;
        if (manager != null) {
            // LISTEN_NONE unregisters the listener from the telephony manager.
            manager.listen(this.serviceStateMonitor.phoneStateCallback, PhoneStateListener.LISTEN_NONE);
        }
        HandlerThread handlerThread = this.serviceStateMonitor.handlerThread;
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }
}
