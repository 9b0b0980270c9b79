/*
 * Reads three system settings into DataSettingsInfo, turning a missing setting into null and a
 * value of 1 into true.
 */
package com.raltatia

import android.content.ContentResolver
import android.provider.Settings

/** The user's mobile-data settings, read from the system settings; null where unset. */
class DeviceSettingsReader(
    private val contentResolver: ContentResolver,
    private val deviceSdk: DeviceSdk
) {
    /**
     * SettingNotFoundException means the key is absent, and that becomes null rather than a
     * default value.
     */
    private fun global(name: String): Int? = try {
        Settings.Global.getInt(contentResolver, name)
    } catch (e: Settings.SettingNotFoundException) {
        null
    }

    private fun secure(name: String): Int? = try {
        Settings.Secure.getInt(contentResolver, name)
    } catch (e: Settings.SettingNotFoundException) {
        null
    }

    /**
     * Any value other than 1, such as 0 or 2, means false. Adaptive connectivity is read only on
     * API 31 and up, and is null below that.
     */
    fun read(): DataSettingsInfo = DataSettingsInfo(
        dataEnabled = global("mobile_data")?.let { it == 1 },
        preferredNetworkMode = global("preferred_network_mode"),
        adaptiveConnectivityEnabled = if (deviceSdk.isAtLeastS()) secure("adaptive_connectivity_enabled")?.let { it == 1 } else null
    )
}
