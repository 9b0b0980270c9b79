/*
 * Read-only view of battery readings, with every reading returned as a boxed value so that an
 * implementation can report "no value" as null.
 */
package com.raltatia;

import androidx.annotation.Nullable;

public interface BatteryInfo {
    @Nullable
    Boolean isPresent();
    Integer getPluggedState();
    Integer getBatteryStatus();
    Integer getScale();
    Integer getTemperature();
    Integer getLevel();
    String getTechnology();
    Integer getHealth();
    Integer getVoltage();
}
