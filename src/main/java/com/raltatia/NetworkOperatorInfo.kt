package com.raltatia

import android.telephony.TelephonyManager

/** The operator ids (MCC+MNC) of the SIM and of the network; null when unknown or without telephony. */
class NetworkOperatorInfo(private val telephonyManager: TelephonyManager?) {
    fun simOperatorId(): String? = telephonyManager?.simOperator?.takeIf { it.isNotEmpty() }

    fun networkOperatorId(): String? = telephonyManager?.networkOperator?.takeIf { it.isNotEmpty() }
}
