/*
 * Flattens a UdpResult into a map keyed by UDP_ upload field names. The echo factor is rounded to
 * a whole number and the networkChanged boolean is stored as 1 or 0. The nullable lists and
 * strings go through MapUtils.putIfNotNull.
 */
package com.raltatia

import kotlin.math.roundToLong

class UdpResultUploadMapper : Converter<UdpResult, Map<String, Any?>> {
    override fun convert(input: UdpResult): Map<String, Any?> {
        val udpResult: UdpResult = input
        val hashMap = HashMap<String, Any?>()
        // roundToLong rounds half up, so 2.5 gives 3. It throws IllegalArgumentException for NaN.
        hashMap["UDP_ECHO_FACTOR"] = udpResult.echoFactor.roundToLong()
        MapUtils.putIfNotNull(
            hashMap,
            "UDP_EVENTS",
            udpResult.events
        )
        MapUtils.putIfNotNull(
            hashMap,
            "UDP_HOST",
            udpResult.host
        )
        MapUtils.putIfNotNull(
            hashMap,
            "UDP_IP",
            udpResult.ip
        )
        // Stored as an integer flag, 1 for true and 0 for false, rather than as a Boolean.
        hashMap["UDP_NETWORK_CHANGED"] =
            if (udpResult.networkChanged) 1 else 0
        hashMap["UDP_PACKETS_SENT"] = udpResult.packetsSent
        hashMap["UDP_PAYLOAD_SIZE"] = udpResult.payloadSize
        MapUtils.putIfNotNull(
            hashMap,
            "UDP_RECEIVED_TIMES",
            udpResult.receivedTimes
        )
        MapUtils.putIfNotNull(
            hashMap,
            "UDP_SENT_TIMES",
            udpResult.sentTimes
        )
        hashMap["UDP_TARGET_SEND_KBPS"] = udpResult.targetSendKbps
        hashMap["UDP_TEST_NAME"] = udpResult.testName
        return hashMap
    }
}
