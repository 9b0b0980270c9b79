/*
 * Converts an AdaptiveConfig to a flat JSONObject, and merges a JSONObject back over a fallback
 * AdaptiveConfig, using one snake_case key per field. toJson and fromJson use the same eighteen
 * keys. A key renamed in only one of them makes round trips quietly keep the fallback value for
 * that field. Both directions catch JSONException, report it through the injected CrashReporter,
 * and return a neutral result instead of throwing.
 */
package com.raltatia

import org.json.JSONException
import org.json.JSONObject

open class AdaptiveConfigMapper(
    private val crashReporter: CrashReporter,
) {
    /**
     * The whole object is built inside the try, so a JSONException from any put discards the
     * partly filled object and the caller gets the empty one below.
     */
    fun toJson(input: AdaptiveConfig): JSONObject = try {
        JSONObject().apply {
            put("min_duration_for_quality_increase_ms", input.minDurationForQualityIncreaseMs)
            put("max_duration_for_quality_decrease_ms", input.maxDurationForQualityDecreaseMs)
            put("min_duration_to_retain_after_discard_ms", input.minDurationToRetainAfterDiscardMs)
            put("bandwidth_fraction", input.bandwidthFraction)
            put("initial_bitrate_estimate", input.initialBitrateEstimate)
            put("sliding_window_max_weight", input.slidingWindowMaxWeight)
            put("bandwidth_override", input.bandwidthOverride)

            put("initial_bitrate_estimate_wifi", input.initialBitrateEstimateWifi)
            put("initial_bitrate_estimate_2g", input.initialBitrateEstimate2g)
            put("initial_bitrate_estimate_3g", input.initialBitrateEstimate3g)
            put("initial_bitrate_estimate_lte", input.initialBitrateEstimateLte)
            put("initial_bitrate_estimate_5g", input.initialBitrateEstimate5g)
            put("initial_bitrate_estimate_5g_sa", input.initialBitrateEstimate5gSa)
            put("initial_bitrate_estimate_5g_nsa", input.initialBitrateEstimate5gNsa)
            put("initial_bitrate_estimate_5g_mmwave", input.initialBitrateEstimate5gMmwave)

            put("live_target_offset_ms", input.liveTargetOffsetMs)
            put("live_min_offset_ms", input.liveMinOffsetMs)
            put("live_max_offset_ms", input.liveMaxOffsetMs)
        }
    } catch (e: JSONException) {
        crashReporter.logError("AdaptiveConfigMapper: can't map AdaptiveConfig to JSON", e)
        JSONObject()
    }

    /**
     * Field by field, a value found in applicationContext wins and every other field keeps the
     * fallback's value. Example: input {"bandwidth_fraction": 0.5} yields a copy of fallbackConfig
     * with only bandwidthFraction set to 0.5.
     */
    fun fromJson(applicationContext: JSONObject?, fallbackConfig: AdaptiveConfig): AdaptiveConfig {
        // A null input means no overrides, so the fallback is returned as is, with nothing logged.
        if (applicationContext == null) return fallbackConfig

        return try {
            // The nested receivers let bare property names resolve to fallbackConfig and the
            // optIntOrNull-style helpers to applicationContext. Each elvis falls back to the
            // fallback's field when the helper returns null.
            with(fallbackConfig) {
                with(applicationContext) {
                    // Each key is read with the helper for its field's width. Durations, window
                    // weight and override are Int; bitrate estimates and live offsets are Long;
                    // bandwidthFraction is Float. A field whose type changes needs the matching
                    // helper here.
                    AdaptiveConfig(
                        minDurationForQualityIncreaseMs = optIntOrNull("min_duration_for_quality_increase_ms")
                            ?: minDurationForQualityIncreaseMs,
                        maxDurationForQualityDecreaseMs = optIntOrNull("max_duration_for_quality_decrease_ms")
                            ?: maxDurationForQualityDecreaseMs,
                        minDurationToRetainAfterDiscardMs = optIntOrNull("min_duration_to_retain_after_discard_ms")
                            ?: minDurationToRetainAfterDiscardMs,
                        bandwidthFraction = optFloatOrNull("bandwidth_fraction")
                            ?: bandwidthFraction,
                        initialBitrateEstimate = optLongOrNull("initial_bitrate_estimate")
                            ?: initialBitrateEstimate,
                        slidingWindowMaxWeight = optIntOrNull("sliding_window_max_weight")
                            ?: slidingWindowMaxWeight,
                        bandwidthOverride = optIntOrNull("bandwidth_override")
                            ?: bandwidthOverride,

                        initialBitrateEstimateWifi = optLongOrNull("initial_bitrate_estimate_wifi")
                            ?: initialBitrateEstimateWifi,
                        initialBitrateEstimate2g = optLongOrNull("initial_bitrate_estimate_2g")
                            ?: initialBitrateEstimate2g,
                        initialBitrateEstimate3g = optLongOrNull("initial_bitrate_estimate_3g")
                            ?: initialBitrateEstimate3g,
                        initialBitrateEstimateLte = optLongOrNull("initial_bitrate_estimate_lte")
                            ?: initialBitrateEstimateLte,
                        initialBitrateEstimate5g = optLongOrNull("initial_bitrate_estimate_5g")
                            ?: initialBitrateEstimate5g,
                        initialBitrateEstimate5gSa = optLongOrNull("initial_bitrate_estimate_5g_sa")
                            ?: initialBitrateEstimate5gSa,
                        initialBitrateEstimate5gNsa = optLongOrNull("initial_bitrate_estimate_5g_nsa")
                            ?: initialBitrateEstimate5gNsa,
                        initialBitrateEstimate5gMmwave = optLongOrNull("initial_bitrate_estimate_5g_mmwave")
                            ?: initialBitrateEstimate5gMmwave,

                        liveTargetOffsetMs = optLongOrNull("live_target_offset_ms")
                            ?: liveTargetOffsetMs,
                        liveMinOffsetMs = optLongOrNull("live_min_offset_ms")
                            ?: liveMinOffsetMs,
                        liveMaxOffsetMs = optLongOrNull("live_max_offset_ms")
                            ?: liveMaxOffsetMs,
                    )
                }
            }
        } catch (e: JSONException) {
            // A JSONException from any helper abandons the whole merge rather than keeping the
            // fields read so far, and the full input JSON goes into the log message.
            crashReporter.logError("Can't mapTo() to AdaptiveConfig for input: $applicationContext", e)
            fallbackConfig
        }
    }
}
