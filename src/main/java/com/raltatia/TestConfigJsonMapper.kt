/*
 * Converts between a list of UdpTestConfig and a JSONArray of objects with snake_case keys, for
 * callers that pass and receive untyped values. serialize and deserialize loop over the elements
 * and hand each one to toJson or fromJson. On a JSONException they log it through the crash
 * reporter and return an empty array or list.
 */
package com.raltatia

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TestConfigJsonMapper(val crashReporter: CrashReporter) {

    fun serialize(input: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val udpTestConfigList = input as List<UdpTestConfig>

        return try {
            JSONArray().apply {
                udpTestConfigList.forEach {
                    put(toJson(it))
                }
            }
        } catch (e: JSONException) {
            crashReporter.logError("TestConfigJsonMapper: bad UDP test config", e)
            JSONArray()
        }
    }

    fun deserialize(input: Any?): Any? {
        val json = input as JSONArray
        return try {
            mutableListOf<UdpTestConfig>().apply {
                for (i in 0 until json.length()) {
                    // One element missing a key makes getInt or getString throw, which discards
                    // the whole list, not just that element.
                    add(fromJson(json.getJSONObject(i)))
                }
            }
        } catch (e: JSONException) {
            crashReporter.logError("TestConfigJsonMapper: bad UDP test config", e)
            listOf()
        }
    }

    /**
     * All nine keys are required.
     */
    fun fromJson(json: JSONObject): UdpTestConfig {
        return UdpTestConfig(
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

    /**
     * Keys must match fromJson for a round trip.
     */
    fun toJson(udpTestConfig: UdpTestConfig) = JSONObject().apply {
        put("echo_factor", udpTestConfig.echoFactor)
        put("local_port", udpTestConfig.localPort)
        put("number_packets_to_send", udpTestConfig.numberPacketsToSend)
        put("packet_header_size_bytes", udpTestConfig.packetHeaderSizeBytes)
        put("payload_length_bytes", udpTestConfig.payloadLengthBytes)
        put("remote_port", udpTestConfig.remotePort)
        put("target_send_rate_kbps", udpTestConfig.targetSendRateKbps)
        put("test_name", udpTestConfig.testName)
        put("url", udpTestConfig.url)
    }
}
