/*
 * Picks between older and newer PowerManager and KeyguardManager calls at runtime. Whether a
 * ClockProvider is present steers the choice, and for the screen-on check the SDK level does too.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.os.Build;
import android.os.PowerManager;

/**
 * Reports whether the screen is locked and whether it is on; either is null
 * when its system service is missing.
 */
public class ScreenStateChecker implements ScreenStateReader {
    public PowerManager powerManager;
    public KeyguardManager keyguardManager;
    public ClockProvider clockProvider;

    public ScreenStateChecker(PowerManager powerManager, KeyguardManager keyguardManager, ClockProvider clockProvider) {
        this.powerManager = powerManager;
        this.keyguardManager = keyguardManager;
        this.clockProvider = clockProvider;
    }

    @Override
    @SuppressLint({"NewApi"})
    public Boolean isScreenLocked() {
        KeyguardManager keyguard = this.keyguardManager;
        Boolean flag;
        // Without a KeyguardManager the lock state is unknown, so null is returned rather than
        // false.
        if (keyguard == null) {
            flag = null;
        } else if (this.clockProvider != null) {
            flag = keyguard.isKeyguardLocked();
        } else {
            flag = keyguard.inKeyguardRestrictedInputMode();
        }

        return flag;
    }

    @Override
    @SuppressLint({"NewApi"})
    public Boolean isScreenOn() {
        PowerManager power = this.powerManager;
        Boolean flag;
        if (power == null) {
            flag = null;
        } else {
            boolean legacyApi;
            // The deprecated isScreenOn is used only when a clockProvider is set on SDK levels
            // below KITKAT_WATCH (API 20); every other case, including a null clockProvider, calls
            // isInteractive.
            if (this.clockProvider != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                legacyApi = true;
            } else {
                legacyApi = false;
            }

            if (legacyApi) {
                flag = power.isScreenOn();
            } else {
                flag = power.isInteractive();
            }
        }

        return flag;
    }
}
