/*
 * Holds one UDP test as JSON plus the run-wide flags, and turns the JSON back into a UdpTestConfig
 * for the runner.
 */
package com.raltatia

import org.json.JSONObject

/** One UDP run: the chosen test's keys (as in TestConfigJsonMapper) and the run-wide settings. */
class UdpRunConfig(
    @JvmField val json: JSONObject,
    @JvmField val reportPartial: Boolean,
    @JvmField val completionMethod: String
) {
    /**
     * getInt and getString throw JSONException when a key is missing or the wrong type. The
     * packetSize, packetFlag and compensateLateness fields are not read, so they take their
     * defaults.
     */
    fun toTestConfig() = UdpTestConfig(
        echoFactor = json.getInt("echo_factor"),
        localPort = json.getInt("local_port"),
        numberPacketsToSend = json.getInt("number_packets_to_send"),
        packetHeaderSizeBytes = json.getInt("packet_header_size_bytes"),
        payloadLengthBytes = json.getInt("payload_length_bytes"),
        remotePort = json.getInt("remote_port"),
        targetSendRateKbps = json.getInt("target_send_rate_kbps"),
        testName = json.getString("test_name"),
        url = json.getString("url")
    )
}
