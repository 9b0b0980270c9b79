/*
 * Converts UdpPlusResult to and from JSON. The parent JsonSerializer handles the shared result
 * fields, and this class adds the udpp test name and events under their own keys.
 */
package com.raltatia

import org.json.JSONObject

class UdppTestConverter : JsonSerializer<UdpPlusResult>() {
    /**
     * Throws JSONException when either udpp key is absent.
     */
    override fun fromJson(json: JSONObject): UdpPlusResult {
        // The parent parses the common fields, which are copied into the new result.
        val result = super.fromJson(json)
        val testName = json.getString("udpp_test_name")
        val events = json.getString("udpp_events")

        return UdpPlusResult(
            result.id,
            result.taskId,
            result.taskName,
            result.jobType,
            result.dataEndpoint,
            result.timeOfResult,
            testName,
            events
        )
    }

    override fun toJson(data: UdpPlusResult): JSONObject {
        // The udpp keys are added to the parent's JSON, which fromJson reads back.
        val json = super.toJson(data)
        json.put("udpp_test_name", data.testName)
        json.put("udpp_events", data.events)

        return json
    }
}
