/*
 * Read-only contract for device facts: build identity, hardware, screen size and orientation,
 * power, uptime and radio details. Every getter returns a boxed or String type, so an
 * implementation may answer null where a fact is unknown.
 */
package com.raltatia;

public interface DeviceInfo {

    public String getBuildId();

    public Integer getSdkVersion();

    public String getManufacturer();

    public String getModel();

    public String serial();

    public Boolean isTablet();

    public Integer getDensity();

    public Integer getHeight();

    public Integer getWidth();

    public Integer getOrientation();

    public Boolean isRooted();

    public Boolean isEmulator();

    public Integer getCpuCores();

    public Integer getRamMb();

    public Boolean isCharging();

    public Long getUptime();

    public Integer getBatteryLevel();

    public String getCarrierName();

    public Integer getNetworkType();

    public String getDeviceName();

    public Integer getDataNetworkType();

    public Integer getVoiceNetworkType();
}
