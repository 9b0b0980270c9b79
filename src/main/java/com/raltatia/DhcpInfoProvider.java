/*
 * Exposes fields of the Wi-Fi DHCP info as nullable Integers taken from the raw int fields of
 * DhcpInfo. Each getter calls getDhcpInfo afresh and maps a null result to null, so a caller
 * reading several getters may get values from separate reads. getDhcpInfo returns null unless the
 * wifi-state permission check passes and a WifiManager is present.
 */
package com.raltatia;

import android.annotation.SuppressLint;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public class DhcpInfoProvider implements DhcpSource {
    public final WifiManager wifiManager;
    public final PermissionChecker permissions;

    public DhcpInfoProvider(WifiManager wifiManager, PermissionChecker permissions) {
        this.wifiManager = wifiManager;
        this.permissions = permissions;
    }

    @Override
    public Integer getGateway() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.gateway;
    }

    @Override
    public Integer getServerAddress() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.serverAddress;
    }

    @Override
    public Integer getDns2() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.dns2;
    }

    @Override
    public Integer getLeaseDuration() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.leaseDuration;
    }

    @Override
    public Integer getIpAddress() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.ipAddress;
    }

    @Override
    public Integer getDns1() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.dns1;
    }

    @Override
    public Integer getNetmask() {
        DhcpInfo dhcpInfo = getDhcpInfo();
        return dhcpInfo == null ? null : dhcpInfo.netmask;
    }

    @SuppressLint("MissingPermission")
    public final DhcpInfo getDhcpInfo() {
        // The permission test guards the WifiManager call that the suppressed MissingPermission
        // lint warning refers to; without the permission the call is never made.
        if (permissions.hasWifiStatePermission() && wifiManager != null) {
            return wifiManager.getDhcpInfo();
        }
        return null;
    }
}
