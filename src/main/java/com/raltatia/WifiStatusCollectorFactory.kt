/*
 * Builds one WifiDetails snapshot per collect call by joining the WifiManager's connection info
 * with the scan result whose BSSID equals the connected BSSID. The permission checker gates the
 * call, and the SDK level from the clock provider decides which newer fields are read.
 */
package com.raltatia

import android.annotation.SuppressLint
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock

/**
 * The current Wi-Fi connection and, when the last scan saw its access point, that scan's view of
 * it. Null without the Wi-Fi state permission or a WifiManager.
 */
@Suppress("DEPRECATION")
class WifiStatusCollectorFactory(
    private val wifiManager: WifiManager?,
    private val permissionChecker: PermissionChecker,
    private val clockProvider: ClockProvider
) {
    @SuppressLint("MissingPermission")
    fun collect(): WifiDetails? {
        val manager = wifiManager ?: return null
        if (!permissionChecker.hasWifiStatePermission()) return null
        // With no connection info, the result carries only whether Wi-Fi is enabled.
        val info = manager.connectionInfo ?: return WifiDetails(wifiOn = manager.isWifiEnabled)
        val scan = try {
            // The BSSID null check stops a scan entry without a BSSID from matching when
            // info.bssid is null too. A SecurityException while reading scans leaves every scan
            // field null but still returns the connection fields.
            manager.scanResults?.firstOrNull { it.BSSID != null && it.BSSID == info.bssid }
        } catch (e: SecurityException) {
            null
        }
        val sdk = clockProvider.deviceSDK()
        // scanAge turns the scan timestamp from microseconds into ms before subtracting it: at
        // 8,000 ms elapsed and a timestamp of 5,000,000 µs, the age is 3,000 ms. The standard
        // field is read only from API 30 and subscriptionId only from API 31, else both are null.
        return WifiDetails(
            bssid = info.bssid,
            frequency = info.frequency,
            ssid = info.ssid,
            hiddenSsid = info.hiddenSSID,
            linkSpeed = info.linkSpeed,
            rssi = info.rssi,
            ip = info.ipAddress,
            supplicantState = info.supplicantState?.name,
            capabilities = scan?.capabilities,
            centerFrequency0 = scan?.centerFreq0,
            centerFrequency1 = scan?.centerFreq1,
            channelWidth = scan?.channelWidth,
            scanFrequency = scan?.frequency,
            is80211mc = scan?.is80211mcResponder,
            isPasspoint = scan?.isPasspointNetwork,
            level = scan?.level,
            operatorName = scan?.operatorFriendlyName?.toString(),
            venueName = scan?.venueName?.toString(),
            scanAge = scan?.let { SystemClock.elapsedRealtime() - it.timestamp / 1000 },
            wifiOn = manager.isWifiEnabled,
            standard = if (sdk >= Build.VERSION_CODES.R) info.wifiStandard else null,
            subscriptionId = if (sdk >= Build.VERSION_CODES.S) info.subscriptionId else null
        )
    }
}
