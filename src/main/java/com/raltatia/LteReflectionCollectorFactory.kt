/*
 * Reads LTE signal values by method name, so one path serves both the per-technology object and
 * the whole SignalStrength.
 */
package com.raltatia

import android.telephony.CellSignalStrengthLte
import android.telephony.SignalStrength

/** The LTE signal (RSRP, RSRQ, RSSNR, CQI) of a SignalStrength, read through the [reflector]. */
class LteReflectionCollectorFactory(private val reflector: Reflector) {
    fun collect(signalStrength: SignalStrength?, deviceSdk: DeviceSdk): LteSignalInfo? {
        signalStrength ?: return null
        // From Q the first CellSignalStrengthLte is used, and having none gives null. Below Q the
        // SignalStrength itself is read.
        val lte: Any = if (deviceSdk.isAtLeastQ()) {
            signalStrength.getCellSignalStrengths(CellSignalStrengthLte::class.java).firstOrNull() ?: return null
        } else {
            signalStrength
        }
        // The prefix yields getRsrp on the LTE object or getLteRsrp on SignalStrength. A result
        // that is not an Int becomes null.
        val prefix = if (lte is CellSignalStrengthLte) "get" else "getLte"
        return LteSignalInfo(
            rsrp = reflector.invoke(lte, prefix + "Rsrp") as? Int,
            rsrq = reflector.invoke(lte, prefix + "Rsrq") as? Int,
            rssnr = reflector.invoke(lte, prefix + "Rssnr") as? Int,
            cqi = reflector.invoke(lte, prefix + "Cqi") as? Int
        )
    }
}
