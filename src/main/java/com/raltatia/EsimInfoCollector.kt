package com.raltatia

import android.os.Build
import android.telephony.euicc.EuiccManager

/**
 * Takes a nullable EuiccManager, so it can be built where none is available.
 */
class EsimInfoCollector(
    private val euiccManager: EuiccManager?,
    private val deviceApi: ClockProvider
) {
    /** Whether eUICC is enabled and its OS version; null without an EuiccManager. */
    fun collect(): EsimInfo? {
        val manager = euiccManager ?: return null
        if (deviceApi.deviceSDK() < Build.VERSION_CODES.P) return null
        return EsimInfo(manager.isEnabled, manager.euiccInfo?.osVersion, null)
    }
}
