package com.raltatia

import android.telephony.ServiceState
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher
import org.json.JSONObject

/**
 * Reads the 5G (NR) state, bearer and frequency range of a ServiceState, from its text and, on
 * API 30 and up, from the ServiceState itself.
 */
class FiveGExtractorFactory(
    private val configRepository: ConfigRepository,
    private val nrStateRegexMatcher: NrStateRegexMatcher,
    private val clockProvider: ClockProvider,
    private val cellularDataProvider: CellularDataProvider?
) {
    fun extract(serviceState: ServiceState?): JSONObject {
        val json = JSONObject()
        serviceState ?: return json
        val text = serviceState.toString()
        json.putOpt("nrState", nrStateRegexMatcher.match(text, NrStateRegexMatcher.NR_STATUS_PATTERN))
        json.putOpt("nrBearer", nrStateRegexMatcher.match(text, NrStateRegexMatcher.PATTERN))
        val frequencyRange = if (clockProvider.deviceSDK() >= 30) cellularDataProvider?.readNrParcelField(serviceState) else null
        json.putOpt(
            "nrFrequencyRange",
            frequencyRange ?: nrStateRegexMatcher.match(text, NrStateRegexMatcher.NR_FREQUENCY_RANGE_PATTERN)
        )
        return json
    }
}
