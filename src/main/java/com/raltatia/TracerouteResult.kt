/*
 * Holds one traceroute outcome and writes it out two ways. applyExtras adds it to a JSON object
 * under lower-case traceroute_ keys, and TracerouteResultUploadMapper builds the upload map under
 * upper-case keys. In both, a null host or null events is left out rather than written as null.
 */
package com.raltatia

import org.json.JSONObject

/** The hops to the server a task measured: its host and address, the hops (JSON) and whether it was reached. */
data class TracerouteResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val host: String?,
    val ip: String,
    val hops: String,
    val hopCount: Int,
    val reached: Boolean,
    val events: String?
) : JobResult() {
    override fun applyExtras(jsonObject: JSONObject) {
        jsonObject.putOpt("traceroute_host", host)
        jsonObject.put("traceroute_ip", ip)
        // hops is the JSON array already serialized, so it is stored as a string, not as a nested
        // array; hopCount is written only by the upload mapper.
        jsonObject.put("traceroute_hops", hops)
        jsonObject.put("traceroute_reached", reached)
        jsonObject.putOpt("traceroute_events", events)
    }
}

class TracerouteResultUploadMapper : Converter<TracerouteResult, Map<String, Any?>> {
    override fun convert(input: TracerouteResult): Map<String, Any?> = HashMap<String, Any?>().apply {
        // TIME is the result's timeOfResult; the id, task and endpoint fields are not put in this
        // map.
        put("TIME", input.timeOfResult)
        MapUtils.putIfNotNull(this, "TRACEROUTE_HOST", input.host)
        put("TRACEROUTE_IP", input.ip)
        put("TRACEROUTE_HOPS", input.hops)
        put("TRACEROUTE_HOP_COUNT", input.hopCount)
        // The reached flag is sent as the number 1 or 0 rather than as a boolean.
        put("TRACEROUTE_REACHED", if (input.reached) 1 else 0)
        MapUtils.putIfNotNull(this, "TRACEROUTE_EVENTS", input.events)
    }
}
