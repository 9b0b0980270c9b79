package com.raltatia

import android.telephony.ServiceState
import android.telephony.SignalStrength
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher
import org.json.JSONObject

/**
 * Reads the 5G (NR) state of a ServiceState and SignalStrength with each NR detector: from the
 * ServiceState's text, its hidden getters and its parcel.
 */
class FiveGExtractorFactory(
    private val configRepository: ConfigRepository,
    private val nrStateRegexMatcher: NrStateRegexMatcher,
    private val clockProvider: ClockProvider,
    private val cellularDataProvider: CellularDataProvider?
) {
    fun create(): List<NrStateDetector> = listOf(
        DefaultNrStateDetector(nrStateRegexMatcher, clockProvider, cellularDataProvider),
        PrimaryExtendedNrStateDetector(nrStateRegexMatcher, clockProvider, cellularDataProvider),
        SecondaryExtendedNrStateDetector(nrStateRegexMatcher, clockProvider, cellularDataProvider)
    )

    /** Each detector's reading under its class name, e.g. {"DefaultNrStateDetector": {"nrState": 3}}. */
    fun extract(serviceState: ServiceState?, signalStrength: SignalStrength?, networkType: String): JSONObject {
        val json = JSONObject()
        if (serviceState == null) return json
        create().forEach { detector ->
            detector.update(serviceState, networkType)
            detector.updateSignalStrength(signalStrength)
            val reading = detector.toJson()
            detector.toExtraJson().let { extra -> extra.keys().forEach { reading.put(it, extra.get(it)) } }
            json.put(detector.javaClass.simpleName, reading)
        }
        return json
    }
}
