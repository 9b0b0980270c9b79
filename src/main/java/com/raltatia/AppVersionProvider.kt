/*
 * Reads the host app's package facts through its Context; the version-code and install-time
 * lookups give -1 when the package cannot be found.
 */
package com.raltatia

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/** The host app's package facts. */
class AppVersionProvider(private val context: Context) {
    val packageName: String get() = context.packageName

    /** True where the platform's network-state reading stands in for a missing phone permission. */
    var useNetworkStateFallback = true

    /**
     * Looks a package up with no flags and turns a missing package into null, which callers map to
     * -1.
     */
    private fun info(name: String): PackageInfo? = try {
        context.packageManager.getPackageInfo(name, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun appVersionCode(): Long = info(packageName)?.longVersionCode ?: -1L
    fun installTime(): Long = info(packageName)?.firstInstallTime ?: -1L
    fun targetSdkVersion(): Int = context.applicationInfo.targetSdkVersion
    fun targetsApi31OrAbove() = context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.S
    /**
     * Reads the Google Play services package, not the host's; -1 when it is not installed.
     */
    val playServicesVersionCode: Long get() = info("com.google.android.gms")?.longVersionCode ?: -1L
}
