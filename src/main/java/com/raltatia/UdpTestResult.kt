package com.raltatia

import org.json.JSONArray

/** Packets of one side of a UDP run: their times (µs since the run's start) and the settings they went with. */
class UdpStats(
    val times: List<Long>,
    val payloadSize: Int,
    val echoFactor: Int,
    val targetSendKbps: Int
) {
    val timesJson: String get() = JSONArray(times).toString()
    override fun toString() = timesJson
}

/** Outcome of a UDP echo run; meanRoundTripTime is in milliseconds, null when nothing came back. */
class UdpTestResult(
    val numberOfPacketsSent: Int,
    val numberOfPacketsReceived: Int,
    val packetLossCount: Int,
    val meanRoundTripTime: Double?,
    val ipAddress: String?,
    val hostAddress: String?,
    val sentStats: UdpStats,
    val receivedStats: UdpStats,
    val isPartialResult: Boolean,
    val serviceState: String?,
    val testName: String
)
