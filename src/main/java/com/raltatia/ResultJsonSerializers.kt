/*
 * Holds stored-form serializers for five result types. Each toJson starts from the common fields
 * written by JsonSerializer and adds the result's own keys through applyExtras. Each fromJson
 * reads the common fields back and rebuilds the concrete result from those extra keys. The keys
 * read must match the keys written: getInt, getString and similar calls throw JSONException on a
 * missing key, and optional values go through getNullableString or an isNull check.
 */
package com.raltatia

import org.json.JSONArray
import org.json.JSONObject

/*
 * How the measurement results are stored (JobResultTable): the common fields and the fields the
 * result writes itself (applyExtras), read back into the result's own type.
 */

class PublicIpResultSerializer : JsonSerializer<PublicIpResult>() {
    override fun toJson(input: PublicIpResult): JSONObject = super.toJson(input).also { input.applyExtras(it) }

    /**
     * run exposes the base result's common fields (id, taskId and so on) as plain names for the
     * constructor call.
     */
    override fun fromJson(input: JSONObject): PublicIpResult = super.fromJson(input).run {
        PublicIpResult(
            id, taskId, taskName, jobType, dataEndpoint, timeOfResult,
            input.getNullableString("PUBLIC_IP"), input.getNullableString("LOCAL_IPS")
        )
    }
}

class DownloadSpeedResultSerializer : JsonSerializer<DownloadSpeedResult>() {
    override fun toJson(input: DownloadSpeedResult): JSONObject = super.toJson(input).also { input.applyExtras(it) }

    override fun fromJson(input: JSONObject): DownloadSpeedResult = super.fromJson(input).run {
        // Arguments are positional, so their order must follow the DownloadSpeedResult
        // constructor; download_cdn_name is read with getString and must be present.
        DownloadSpeedResult(
            id, taskId, taskName, jobType, dataEndpoint, timeOfResult,
            input.getLong("download_time_response"), input.getLong("download_speed"),
            input.getLong("trimmed_download_speed"), input.getLong("download_file_size"),
            input.getNullableString("download_file_sizes"), input.getNullableString("download_times"),
            input.getNullableString("download_ip"), input.getNullableString("download_host"),
            input.getInt("download_threads"), input.getString("download_cdn_name"),
            input.getNullableString("download_events"), input.getInt("download_monitor_type"),
            input.getLong("download_test_duration"), input.getInt("download_connection_type")
        )
    }
}

class LatencyResultSerializer : JsonSerializer<LatencyResult>() {
    override fun toJson(input: LatencyResult): JSONObject = super.toJson(input).also { input.applyExtras(it) }

    override fun fromJson(input: JSONObject): LatencyResult = super.fromJson(input).run {
        // latency_items holds a JSON array in string form and is parsed again here; a malformed
        // string throws JSONException.
        val items = JSONArray(input.getString("latency_items"))
        // latency_min becomes null when it is absent or JSON null, instead of throwing.
        LatencyResult(
            id, taskId, taskName, jobType, dataEndpoint, timeOfResult, input.getInt("connection_type"),
            if (input.isNull("latency_min")) null else input.getInt("latency_min"),
            (0 until items.length()).map { i ->
                val item = items.getJSONObject(i)
                val latencies = item.getJSONArray("latencies")
                // The median and each latency are read as double and narrowed to Float; for
                // example, a stored 12.5 becomes 12.5f.
                LatencyResultItem(
                    item.getString("name"), item.getString("endpoint"), item.getNullableString("ip"),
                    item.getDouble("median").toFloat(), (0 until latencies.length()).map { latencies.getDouble(it).toFloat() }
                )
            },
            input.getNullableString("label")
        )
    }
}

class ReflectionResultSerializer : JsonSerializer<ReflectionResult>() {
    override fun toJson(input: ReflectionResult): JSONObject = super.toJson(input).also { input.applyExtras(it) }

    override fun fromJson(input: JSONObject): ReflectionResult = super.fromJson(input).run {
        // REFLECTION keeps the TelephonyManager dump as a JSON string and restores it as a string
        // without parsing it.
        ReflectionResult(
            id, taskId, taskName, jobType, dataEndpoint, timeOfResult,
            input.getString("APP_VRS_CODE"), input.getString("DC_VRS_CODE"), input.getInt("DB_VRS_CODE"),
            input.getString("ANDROID_VRS"), input.getString("ANDROID_SDK"), input.getLong("CLIENT_VRS_CODE"),
            input.getString("COHORT_ID"), input.getInt("REPORT_CONFIG_REVISION"), input.getInt("REPORT_CONFIG_ID"),
            input.getString("CONFIG_HASH"), input.getString("REFLECTION")
        )
    }
}

class UdpJobResultSerializer : JsonSerializer<UdpJobResult>() {
    override fun toJson(input: UdpJobResult): JSONObject = super.toJson(input).also { json ->
        input.applyExtras(json)
        // putOpt leaves out null events and flags, which is why fromJson checks isNull before
        // reading network_changed.
        json.putOpt("events", input.events)
        json.putOpt("network_changed", input.networkChangedFlag)
        // Stats are stored as three-element arrays [payloadSize, echoFactor, targetSendKbps];
        // stats() reads them by index in the same order, so both orders must change together.
        json.put("sent_stats", JSONArray(listOf(input.sentStats.payloadSize, input.sentStats.echoFactor, input.sentStats.targetSendKbps)))
        json.put("received_stats", JSONArray(listOf(input.receivedStats.payloadSize, input.receivedStats.echoFactor, input.receivedStats.targetSendKbps)))
    }

    override fun fromJson(input: JSONObject): UdpJobResult = super.fromJson(input).run {
        fun stats(name: String): UdpStats {
            val values = input.getJSONArray("${name}_stats")
            // The per-packet times come from a separate key such as sent_times, holding an array
            // in string form; this toJson does not write it itself.
            val times = JSONArray(input.getString("${name}_times"))
            // For example, sent_stats [64, 2, 500] gives payloadSize 64, echoFactor 2 and
            // targetSendKbps 500.
            return UdpStats((0 until times.length()).map { times.getLong(it) }, values.getInt(0), values.getInt(1), values.getInt(2))
        }
        // mean_rtt and network_changed become null when absent, while partial and test_name are
        // required.
        UdpJobResult(
            id, taskId, taskName, jobType, dataEndpoint, timeOfResult, input.getInt("packets_sent"),
            input.getInt("packets_received"), input.getInt("packet_loss"),
            if (input.isNull("mean_rtt")) null else input.getDouble("mean_rtt"), input.getNullableString("events"),
            input.getNullableString("ip"), input.getNullableString("host"), stats("sent"), stats("received"),
            if (input.isNull("network_changed")) null else input.getBoolean("network_changed"), input.getBoolean("partial"),
            input.getNullableString("service_state"), input.getString("test_name")
        )
    }
}

class TracerouteResultSerializer : JsonSerializer<TracerouteResult>() {
    /**
     * The hop count is put after applyExtras, so it replaces any traceroute_hop_count already in
     * the object.
     */
    override fun toJson(input: TracerouteResult): JSONObject =
        super.toJson(input).also { input.applyExtras(it) }.put("traceroute_hop_count", input.hopCount)

    override fun fromJson(input: JSONObject): TracerouteResult = super.fromJson(input).run {
        // traceroute_ip, traceroute_hops, traceroute_hop_count and traceroute_reached are
        // required; the host and events may be absent.
        TracerouteResult(
            id, taskId, taskName, jobType, dataEndpoint, timeOfResult, input.getNullableString("traceroute_host"),
            input.getString("traceroute_ip"), input.getString("traceroute_hops"), input.getInt("traceroute_hop_count"),
            input.getBoolean("traceroute_reached"), input.getNullableString("traceroute_events")
        )
    }
}
