/*
 * Creates the ServiceStateMonitor's phone state callback and registers it with the
 * TelephonyManager. It does nothing when no TelephonyManager is given.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Registers phone state listener
 */
public class PhoneStateRegistrar implements Runnable {

  public final ServiceStateMonitor registrarOwner;
  public final TelephonyManager telephonyManager;

  public PhoneStateRegistrar(ServiceStateMonitor registrarOwner, TelephonyManager telephonyManager) {
    this.registrarOwner = registrarOwner;
    this.telephonyManager = telephonyManager;
  }

  @SuppressLint("InlinedApi")
  @Override
  public void run() {
    if (telephonyManager != null) {
      // The callback is stored on the owner before listen is called, so the owner holds the exact
      // instance that gets registered.
      registrarOwner.phoneStateCallback = new ServiceStateMonitor.PhoneStateCallback(registrarOwner);
      // Service state is always listened to. Display info changes are added when data is enabled
      // in config and the monitor state is enabled, or when Wi-Fi is enabled and canListen allows
      // it.
      int events = PhoneStateListener.LISTEN_SERVICE_STATE;
      if (registrarOwner.config.isDataEnabled() && registrarOwner.state.enabled
          || registrarOwner.config.isWifiEnabled() && ServiceStateMonitor.canListen(registrarOwner)) {
        events = PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
      }
      telephonyManager.listen(registrarOwner.phoneStateCallback, events);
    }
  }
}
