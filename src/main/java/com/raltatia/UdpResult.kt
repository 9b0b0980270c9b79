/*
 * Results of UDP echo runs as JSON extras. UdpJobResult exposes its sent and received UdpStats
 * through the UdpResult properties, so the settings and time lists come from those stats.
 * UdpPacketResult reports a single packet while the run is still going.
 */
package com.raltatia

import org.json.JSONObject

/** What a UDP echo run uploads (UdpResultUploadMapper). */
abstract class UdpResult : JobResult() {
    abstract val echoFactor: Double
    abstract val events: String?
    abstract val host: String?
    abstract val ip: String?
    abstract val networkChanged: Boolean
    abstract val packetsSent: Int
    abstract val payloadSize: Int
    abstract val receivedTimes: String?
    abstract val sentTimes: String?
    abstract val targetSendKbps: Int
    abstract val testName: String
}

/** A finished UDP echo run: counts, loss, mean round trip (ms) and the packets' times. */
data class UdpJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val packetsSentCount: Int,
    val packetsReceived: Int,
    val packetLossCount: Int,
    val meanRoundTripTime: Double?,
    override val events: String?,
    override val ip: String?,
    override val host: String?,
    val sentStats: UdpStats,
    val receivedStats: UdpStats,
    val networkChangedFlag: Boolean?,
    val isPartialResult: Boolean,
    val serviceState: String?,
    override val testName: String
) : UdpResult() {
    /**
     * The echo factor, payload size and target rate all come from the sent side's stats.
     */
    override val echoFactor: Double get() = sentStats.echoFactor.toDouble()
    /**
     * A null flag reads as false, the same as an explicit false.
     */
    override val networkChanged: Boolean get() = networkChangedFlag == true
    override val packetsSent: Int get() = packetsSentCount
    override val payloadSize: Int get() = sentStats.payloadSize
    /**
     * Both time lists are JSON arrays of microseconds since the run's start, e.g. "[1000,21000]".
     */
    override val receivedTimes: String get() = receivedStats.timesJson
    override val sentTimes: String get() = sentStats.timesJson
    override val targetSendKbps: Int get() = sentStats.targetSendKbps

    /**
     * putOpt skips null values, so mean_rtt is left out when no echo came back, and ip, host and
     * service_state are left out when they are unknown. The required fields always appear.
     */
    override fun applyExtras(jsonObject: JSONObject) {
        jsonObject.put("packets_sent", packetsSentCount)
        jsonObject.put("packets_received", packetsReceived)
        jsonObject.put("packet_loss", packetLossCount)
        jsonObject.putOpt("mean_rtt", meanRoundTripTime)
        jsonObject.putOpt("ip", ip)
        jsonObject.putOpt("host", host)
        jsonObject.put("sent_times", sentTimes)
        jsonObject.put("received_times", receivedTimes)
        jsonObject.put("partial", isPartialResult)
        jsonObject.putOpt("service_state", serviceState)
        jsonObject.put("test_name", testName)
    }
}

/** One UDP packet sent or received, reported while the run goes on. */
data class UdpPacketResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val isSent: Boolean,
    val payloadLength: Int,
    val echoFactor: Int,
    val sequenceNumber: Int,
    val echoSequenceNumber: Int,
    val elapsedSendTimeMicros: Long,
    val sendTime: Long,
    val elapsedReceivedTimeMicros: Long,
    val testId: ByteArray,
    val url: String,
    val testName: String
) : JobResult() {
    /**
     * Only the direction, both sequence numbers and both elapsed times go into the JSON; the other
     * fields stay in the object.
     */
    override fun applyExtras(jsonObject: JSONObject) {
        jsonObject.put("sent", isSent)
        jsonObject.put("sequence", sequenceNumber)
        jsonObject.put("echo_sequence", echoSequenceNumber)
        jsonObject.put("elapsed_send_us", elapsedSendTimeMicros)
        jsonObject.put("elapsed_received_us", elapsedReceivedTimeMicros)
    }
}
