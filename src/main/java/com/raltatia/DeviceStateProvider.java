/*
 * Reports power and usage state for this app's package as nullable values, where null means the
 * needed system service is missing or the Android version lacks the API. Each method queries its
 * service on every call and caches nothing.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import java.util.List;

@SuppressLint("NewApi")
public class DeviceStateProvider implements DeviceStateSource {

    public final PowerManager powerManager;
    public final ActivityManager activityManager;
    public final UsageStatsManager usageStatsManager;
    public final String packageName;
    public final ClockProvider clockProvider;

    public DeviceStateProvider(PowerManager powerManager,
                               ActivityManager activityManager,
                               UsageStatsManager usageStatsManager,
                               String packageName,
                               ClockProvider clockProvider) {
        this.powerManager = powerManager;
        this.activityManager = activityManager;
        this.usageStatsManager = usageStatsManager;
        this.packageName = packageName;
        this.clockProvider = clockProvider;
    }

    @Override
    @Nullable
    public Integer getStandbyBucket() {
        // Standby buckets exist only from API 28 (P); below that, or with no UsageStatsManager,
        // the result is null rather than a bucket value.
        if (this.usageStatsManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }

        return this.usageStatsManager.getAppStandbyBucket();
    }

    @Override
    public Boolean isDeviceIdle() {
        // Doze idle mode is queried only from API 23 (M); older devices or a missing PowerManager
        // report unknown.
        if (this.powerManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        return this.powerManager.isDeviceIdleMode();
    }

    @Override
    public Boolean isAppInForeground() {
        if (this.activityManager == null) {
            return null;
        }

        // A null process list is reported as unknown, while an empty list falls through the loop
        // and yields false.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Both conditions must hold on the same process: a name exactly equal to packageName
            // and importance exactly IMPORTANCE_FOREGROUND, so a process at foreground-service or
            // visible importance does not count.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Boolean isPowerSaveMode() {
        if (this.powerManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        return this.powerManager.isPowerSaveMode();
    }

    @Override
    public Boolean isAppInactive() {
        // Needs API 23 (M), and the question is asked about packageName.
        if (this.usageStatsManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        return usageStatsManager.isAppInactive(packageName);
    }

}
