package com.raltatia

import org.json.JSONObject
import java.util.Locale

/** The uploaded fields of a VIDEO result: the fields it stores, under upper-case keys. */
class VideoResultUploadMapper : Converter<VideoJob.VideoSpeedResult, Map<String, Any?>> {
    override fun convert(input: VideoJob.VideoSpeedResult): Map<String, Any?> {
        val json = JSONObject().also { input.applyExtras(it) }
        return json.keys().asSequence().associate { it.uppercase(Locale.US) to json.get(it) } + ("TIME" to input.timeOfResult)
    }
}
