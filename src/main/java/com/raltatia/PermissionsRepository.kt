/*
 * Checks the app's runtime permissions through the Context on every call, with no caching. The
 * ...Granted helpers compare the Boolean? checks with true, so only an explicit grant counts.
 */
package com.raltatia

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/** The app's runtime permissions, as the telephony, location and upload parts ask for them. */
class PermissionsRepository(private val context: Context) {
    private fun granted(permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun hasReadPhoneStatePermission(): Boolean? = granted(Manifest.permission.READ_PHONE_STATE)
    /**
     * READ_BASIC_PHONE_STATE exists from API 33 (Tiramisu); below that the check is false without
     * asking the Context.
     */
    fun hasReadBasicPhoneStatePermission(): Boolean? =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && granted(Manifest.permission.READ_BASIC_PHONE_STATE)
    fun hasFineLocationPermission(): Boolean? = granted(Manifest.permission.ACCESS_FINE_LOCATION)
    /**
     * Either fine or coarse location counts as location access.
     */
    fun hasLocationPermission(): Boolean =
        hasFineLocationPermission() == true || granted(Manifest.permission.ACCESS_COARSE_LOCATION)
    fun hasBackgroundPermission(): Boolean? = granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    fun isCellInfoAllowed(): Boolean? = hasFineLocationPermission()
    fun locationPermissionGranted() = hasLocationPermission() == true
    fun phoneStatePermissionGranted() = hasReadPhoneStatePermission() == true
    fun readContactsPermissionGranted() = granted(Manifest.permission.READ_CONTACTS)
    /**
     * Before API 33 notifications need no runtime grant, so the check is true there.
     */
    fun notificationPermissionGranted() =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || granted(Manifest.permission.POST_NOTIFICATIONS)
}
