package com.raltatia

import org.json.JSONObject

/** A UDP-plus run: its test name and the timed events of every packet sent and echoed (JSON). */
data class UdpPlusResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val testName: String,
    val events: String
) : JobResult() {
    override fun applyExtras(jsonObject: JSONObject) {
        jsonObject.put("udpp_test_name", testName)
        jsonObject.put("udpp_events", events)
    }
}

class UdpPlusResultUploadMapper : Converter<UdpPlusResult, Map<String, Any?>> {
    override fun convert(input: UdpPlusResult): Map<String, Any?> = hashMapOf(
        "TIME" to input.timeOfResult,
        "UDPP_TEST_NAME" to input.testName,
        "UDPP_EVENTS" to input.events
    )
}
