package com.raltatia

import android.telephony.euicc.EuiccManager

/**
 * Takes a nullable EuiccManager, so it can be built where none is available.
 */
class EsimInfoCollector(
    private val euiccManager: EuiccManager?,
    private val deviceApi: ClockProvider
)
