/*
 * Declares callbacks in changed and detected pairs: one pair for ServiceStateSnapshot values and
 * one for TelephonyDisplayInfo.
 */
package com.raltatia;

import android.telephony.TelephonyDisplayInfo;

public interface TelephonyStateListener {
    void onServiceStateChanged(ServiceStateSnapshot serviceState);

    void onServiceStateDetected(ServiceStateSnapshot serviceState);

    void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo);

    void onDisplayInfoDetected(TelephonyDisplayInfo telephonyDisplayInfo);
}
