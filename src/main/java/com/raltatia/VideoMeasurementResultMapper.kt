/*
 * Serialises VIDEO results to JSON and rebuilds them. toJson adds the subtype's own fields to the
 * base JSON through applyExtras. fromJson first reads the base fields through the superclass and
 * then picks the subtype: a "video_progress" key means a Progress result, and any other object
 * becomes a Complete result.
 */
package com.raltatia

import org.json.JSONObject

/** Stores VIDEO results as JSON (the keys VideoSpeedResult writes) and reads them back. */
class VideoMeasurementResultMapper : JsonSerializer<VideoJob.VideoSpeedResult>() {

    override fun toJson(input: VideoJob.VideoSpeedResult): JSONObject = super.toJson(input).also { input.applyExtras(it) }

    override fun fromJson(input: JSONObject): VideoJob.VideoSpeedResult {
        val r = super.fromJson(input)
        // A Progress result needs both keys, because getLong throws a JSONException when
        // "video_test_length" is missing.
        if (input.has("video_progress")) {
            return VideoJob.VideoSpeedResult.Progress(r.id, r.taskId, r.taskName, r.jobType, r.dataEndpoint, r.timeOfResult,
                input.getLong("video_progress"), input.getLong("video_test_length"))
        }
        // These helpers read keys with the "video_" prefix. A missing number comes back as -1 and
        // a missing string as "".
        fun l(key: String) = input.optLong("video_$key", -1)
        fun i(key: String) = input.optInt("video_$key", -1)
        fun d(key: String) = input.optDouble("video_$key", -1.0)
        fun s(key: String) = input.optString("video_$key")
        // The interface and the requested quality are read with a null default, so they stay null
        // when absent. The booleans default to false, and the frame rate becomes -1f when missing.
        return VideoJob.VideoSpeedResult.Complete(
            r.id, r.taskId, r.taskName, r.jobType, r.dataEndpoint, r.timeOfResult,
            l("time_to_first_frame"), d("initial_buffering_time"), l("stalling_count"), l("stalling_time"),
            d("playing_time"), l("test_duration"), s("events"), s("traffic_events"), s("platform"),
            input.optString("video_interface", null), s("resource"), l("video_length"),
            input.optBoolean("video_test_completed"), input.optString("video_requested_quality", null),
            input.optBoolean("video_quality_changed"), s("host"), s("ip"), l("bytes_received"), l("bytes_sent"),
            s("mime"), i("video_width"), i("video_height"), s("codec"), l("bitrate"), d("frame_rate").toFloat(),
            d("video_start_position"), d("playback_speed"), d("video_end_position"), i("dropped_frames"),
            i("buffered_percentage"), i("playback_state"), s("buffering_updates_events"), i("quality_change_count"),
            l("time_to_first_byte")
        )
    }
}
