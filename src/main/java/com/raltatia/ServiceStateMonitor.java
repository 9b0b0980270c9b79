/*
 * start creates a dedicated HandlerThread and posts a PhoneStateRegistrar for this monitor to its
 * looper. stop posts a PhoneListenerStopper to the same looper, and before start it does nothing.
 * PhoneStateCallback turns each service state into a snapshot through the overridable snapshot
 * method. It stores that snapshot in lastServiceState and passes it to the current listener.
 */
package com.raltatia;

import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

/**
 * Watches service state (and display info where allowed) on its own handler thread while a test
 * runs, and hands each change to a TelephonyStateListener.
 */
public class ServiceStateMonitor {
    public final TelephonyManager telephonyManager;
    public final DeviceSdk deviceSdk;
    public final PermissionsRepository permissionsRepository;
    public final AppVersionProvider appVersionProvider;
    public final Config config = new Config();
    public final State state = new State();
    public HandlerThread handlerThread;
    public PhoneStateCallback phoneStateCallback;
    @Nullable
    public TelephonyStateListener listener;
    @Nullable
    public volatile ServiceStateSnapshot lastServiceState;

    public ServiceStateMonitor(TelephonyManager telephonyManager, DeviceSdk deviceSdk,
                          PermissionsRepository permissionsRepository, AppVersionProvider appVersionProvider) {
        this.telephonyManager = telephonyManager;
        this.deviceSdk = deviceSdk;
        this.permissionsRepository = permissionsRepository;
        this.appVersionProvider = appVersionProvider;
        // Checked only once, at construction, so a permission granted later does not change the
        // flag.
        state.enabled = canListen(this);
    }

    /** Display info needs API 30 and the phone-state permission. */
    public static boolean canListen(ServiceStateMonitor o) {
        // Boolean.TRUE.equals treats a null permission answer the same as false.
        return o.deviceSdk.isAtLeastApi30() && Boolean.TRUE.equals(o.permissionsRepository.hasReadPhoneStatePermission());
    }

    public void start(@Nullable TelephonyStateListener listener) {
        // The listener is set before the registrar is posted, because the callbacks read
        // owner.listener on the handler thread.
        this.listener = listener;
        handlerThread = new HandlerThread("ServiceStateMonitor");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(new PhoneStateRegistrar(this, telephonyManager));
    }

    public void stop() {
        // Read into a local once. If start never ran, the field is null and nothing is posted.
        HandlerThread thread = handlerThread;
        if (thread != null) {
            new Handler(thread.getLooper()).post(new PhoneListenerStopper(this, telephonyManager));
        }
    }

    /** The snapshot of a service state; subclasses that read NR details add them. */
    public ServiceStateSnapshot snapshot(ServiceState serviceState) {
        return new ServiceStateSnapshot(serviceState.getState(), null, null, null, null);
    }

    public static class Config {
        /**
         * Both flags start as true and stay so until a caller changes them.
         */
        public boolean dataEnabled = true;
        public boolean wifiEnabled = true;

        public boolean isDataEnabled() {
            return dataEnabled;
        }

        public boolean isWifiEnabled() {
            return wifiEnabled;
        }
    }

    public static class State {
        public boolean enabled;
    }

    public static class PhoneStateCallback extends PhoneStateListener {
        public final ServiceStateMonitor owner;
        /**
         * These flags belong to one callback instance, so each new callback reports its first
         * event as "detected" again.
         */
        private boolean serviceStateSeen;
        private boolean displayInfoSeen;

        public PhoneStateCallback(ServiceStateMonitor owner) {
            this.owner = owner;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            ServiceStateSnapshot snapshot = owner.snapshot(serviceState);
            // Stored before the listener is notified. Because the field is volatile, other threads
            // reading lastServiceState see the newest snapshot.
            owner.lastServiceState = snapshot;
            TelephonyStateListener l = owner.listener;
            if (l != null) {
                if (serviceStateSeen) {
                    l.onServiceStateChanged(snapshot);
                } else {
                    l.onServiceStateDetected(snapshot);
                }
            }
            // Set even when no listener is attached. A listener present only from the second event
            // onward therefore never receives onServiceStateDetected.
            serviceStateSeen = true;
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
            TelephonyStateListener l = owner.listener;
            if (l != null) {
                if (displayInfoSeen) {
                    l.onDisplayInfoChanged(displayInfo);
                } else {
                    l.onDisplayInfoDetected(displayInfo);
                }
            }
            // Follows the same rule as for service state: the first display info is "detected",
            // and every later one is "changed".
            displayInfoSeen = true;
        }
    }
}
