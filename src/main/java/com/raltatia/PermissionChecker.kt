/*
 * Answers whether this app holds a runtime permission by asking the Context, with shortcuts for
 * the network-state, Wi-Fi-state and phone-state permissions.
 */
package com.raltatia

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** The network, Wi-Fi and phone-state permissions the connectivity readers check. */
class PermissionChecker(private val context: Context) {
    fun hasPermission(permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun hasNetworkStatePermission() = hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    /**
     * The no-argument form checks only ACCESS_NETWORK_STATE.
     */
    fun hasPermission() = hasNetworkStatePermission()
    fun hasWifiStatePermission() = hasPermission(Manifest.permission.ACCESS_WIFI_STATE)
    fun hasPhoneStatePermission() = hasPermission(Manifest.permission.READ_PHONE_STATE)
}
