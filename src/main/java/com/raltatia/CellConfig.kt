/*
 * Turns the data network type of a possibly null TelephonyManager into a fixed label. It picks the
 * reading by API level and maps any unreadable or unlisted type to "UNKNOWN".
 */
package com.raltatia

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.TelephonyManager

/** Names the data network type of one TelephonyManager. */
class CellConfig(private val telephonyManager: TelephonyManager?) {

    /** The platform's name of the data network type, e.g. "LTE"; "UNKNOWN" when it cannot be read. */
    @SuppressLint("MissingPermission")
    fun getNetworkTypeLabel(sdkVersion: Int): String {
        val type = try {
            // From API 24 (N) the data network type is read, below it the deprecated overall
            // network type; a null manager yields null here.
            if (sdkVersion >= Build.VERSION_CODES.N) telephonyManager?.dataNetworkType
            else @Suppress("DEPRECATION") telephonyManager?.networkType
        } catch (e: SecurityException) {
            // A missing phone-state permission throws SecurityException. That case and a null
            // manager both fall back to NETWORK_TYPE_UNKNOWN, which has no entry in the table, so
            // the label becomes "UNKNOWN".
            null
        } ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
        // Any type absent from the table also gives "UNKNOWN"; for example NETWORK_TYPE_LTE gives
        // "LTE".
        return NETWORK_TYPE_NAMES[type] ?: "UNKNOWN"
    }

    private companion object {
        /**
         * Each label repeats its constant's name; the table is built once for the class and shared
         * by every instance.
         */
        val NETWORK_TYPE_NAMES = mapOf(
            TelephonyManager.NETWORK_TYPE_GPRS to "GPRS",
            TelephonyManager.NETWORK_TYPE_EDGE to "EDGE",
            TelephonyManager.NETWORK_TYPE_UMTS to "UMTS",
            TelephonyManager.NETWORK_TYPE_CDMA to "CDMA",
            TelephonyManager.NETWORK_TYPE_EVDO_0 to "EVDO_0",
            TelephonyManager.NETWORK_TYPE_EVDO_A to "EVDO_A",
            TelephonyManager.NETWORK_TYPE_1xRTT to "1xRTT",
            TelephonyManager.NETWORK_TYPE_HSDPA to "HSDPA",
            TelephonyManager.NETWORK_TYPE_HSUPA to "HSUPA",
            TelephonyManager.NETWORK_TYPE_HSPA to "HSPA",
            TelephonyManager.NETWORK_TYPE_EVDO_B to "EVDO_B",
            TelephonyManager.NETWORK_TYPE_EHRPD to "EHRPD",
            TelephonyManager.NETWORK_TYPE_HSPAP to "HSPAP",
            TelephonyManager.NETWORK_TYPE_GSM to "GSM",
            TelephonyManager.NETWORK_TYPE_TD_SCDMA to "TD_SCDMA",
            TelephonyManager.NETWORK_TYPE_IWLAN to "IWLAN",
            TelephonyManager.NETWORK_TYPE_LTE to "LTE",
            TelephonyManager.NETWORK_TYPE_NR to "NR"
        )
    }
}
