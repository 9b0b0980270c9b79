/*
 * Holds an optional eUICC manager, an optional telephony manager and a clock provider, and gives
 * value equality over all three. equals and hashCode use the same three fields and treat null as a
 * value of its own. Two instances built from equal objects are therefore equal and hash alike.
 */
package com.raltatia;

import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SimInfo {
    @Nullable
    public final EuiccManager euiccManager;
    /**
     * Not final. Reassigning it changes equals and hashCode, so it must not change while the
     * instance is a key in a hash-based collection.
     */
    @Nullable
    public TelephonyManager telephonyManager;
    /**
     * Not final and part of equals and hashCode, like telephonyManager.
     */
    public ClockProvider settings;

    public SimInfo(@Nullable EuiccManager euiccManager, @Nullable TelephonyManager telephonyManager, @NonNull ClockProvider settings) {
        this.euiccManager = euiccManager;
        this.telephonyManager = telephonyManager;
        this.settings = settings;
    }

    /**
     * Requires the exact class, so an instance of a subclass never equals a SimInfo. Each field
     * matches only if both sides are null or equals agrees. settings is null-checked too, even
     * though the constructor marks it non-null.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || SimInfo.class != obj.getClass()) {
            return false;
        }
        SimInfo simInfo = (SimInfo) obj;
        EuiccManager euiccManager = this.euiccManager;
        if (euiccManager != null) {
            if (!euiccManager.equals(simInfo.euiccManager)) {
                return false;
            }
        } else if (simInfo.euiccManager != null) {
            return false;
        }
        TelephonyManager telephonyManager = this.telephonyManager;
        if (telephonyManager != null) {
            if (!telephonyManager.equals(simInfo.telephonyManager)) {
                return false;
            }
        } else if (simInfo.telephonyManager != null) {
            return false;
        }
        ClockProvider clockProvider = this.settings;
        ClockProvider clockProvider2 = simInfo.settings;
        if (clockProvider != null) {
            equal = clockProvider.equals(clockProvider2);
        } else if (clockProvider2 != null) {
            equal = false;
        }
        return equal;
    }

    /**
     * Folds the three field hashes with a multiplier of 31, counting null as 0: (e*31 + t)*31 + c.
     * For example, hashes 1, 2 and 3 give (31 + 2)*31 + 3 = 1026.
     */
    @Override
    public int hashCode() {
        EuiccManager euiccManager = this.euiccManager;
        int i = 0;
        int hashCode = (euiccManager != null ? euiccManager.hashCode() : 0) * 31;
        TelephonyManager telephonyManager = this.telephonyManager;
        int hashCode2 = (hashCode + (telephonyManager != null ? telephonyManager.hashCode() : 0)) * 31;
        ClockProvider clockProvider = this.settings;
        if (clockProvider != null) {
            i = clockProvider.hashCode();
        }
        return hashCode2 + i;
    }
}
