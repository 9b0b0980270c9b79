package com.raltatia

/**
 * One UDP echo test of the measurement config (keys as in TestConfigJsonMapper). The sender reads
 * packetSize, packetFlag and compensateLateness.
 */
data class UdpTestConfig(
    val echoFactor: Int,
    val localPort: Int,
    val numberPacketsToSend: Int,
    val packetHeaderSizeBytes: Int,
    val payloadLengthBytes: Int,
    val remotePort: Int,
    val targetSendRateKbps: Int,
    val testName: String,
    val url: String,
    @JvmField val packetSize: Int = payloadLengthBytes,
    @JvmField val packetFlag: Int = echoFactor,
    @JvmField val compensateLateness: Boolean = false
)
