/*
 * Implements the battery readings by fetching the sticky battery-changed broadcast again on every
 * getter call, so each value comes from its own fetch. A getter returns null when no sticky intent
 * is available. Otherwise it returns the extra, or a default when the extra is missing: true for
 * presence, -1 for integer readings, and null for technology.
 */
package com.raltatia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

public class StickyBatteryInfo implements BatteryInfo {
    public Context context;

    public StickyBatteryInfo(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public Boolean isPresent() {
        Intent batteryIntent = getBatteryIntent();
        // A missing "present" extra counts as true, so null here means only that no broadcast was
        // available.
        return batteryIntent != null ? Boolean.valueOf(batteryIntent.getBooleanExtra("present", true)) : null;
    }

    @Override
    public Integer getPluggedState() {
        Intent batteryIntent = getBatteryIntent();
        // -1 is returned when the extra is absent, which keeps it distinct from null for no
        // broadcast; the other integer getters follow the same pattern.
        return batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("plugged", -1)) : null;
    }

    @Override
    public Integer getBatteryStatus() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("status", -1)) : null;
    }

    @Override
    public Integer getScale() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("scale", -1)) : null;
    }

    @Override
    public Integer getTemperature() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("temperature", -1)) : null;
    }

    @Override
    public Integer getLevel() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("level", -1)) : null;
    }

    @Override
    public String getTechnology() {
        Intent batteryIntent = getBatteryIntent();
        // getStringExtra gives null for a missing extra, so a null result here can mean either no
        // broadcast or no technology value.
        return batteryIntent != null ? batteryIntent.getStringExtra("technology") : null;
    }

    @Override
    public Integer getHealth() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("health", -1)) : null;
    }

    @Override
    public Integer getVoltage() {
        Intent batteryIntent = getBatteryIntent();
        return batteryIntent != null ? Integer.valueOf(batteryIntent.getIntExtra("voltage", -1)) : null;
    }

    // reads the sticky battery broadcast without registering a receiver
    public Intent getBatteryIntent() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The result can be null when no battery broadcast has been sent yet, which is why every
        // getter above checks it.
        return context.registerReceiver(null, intentFilter);
    }
}
