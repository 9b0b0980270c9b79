package com.raltatia

/**
 * Adaptive video playback settings (track selection, bitrate estimates, live offsets), read and
 * written by [AdaptiveConfigMapper] under the keys named after each field.
 */
data class AdaptiveConfig(
    val minDurationForQualityIncreaseMs: Int,
    val maxDurationForQualityDecreaseMs: Int,
    val minDurationToRetainAfterDiscardMs: Int,
    val bandwidthFraction: Float,
    val initialBitrateEstimate: Long,
    val slidingWindowMaxWeight: Int,
    val bandwidthOverride: Int,
    val initialBitrateEstimateWifi: Long,
    val initialBitrateEstimate2g: Long,
    val initialBitrateEstimate3g: Long,
    val initialBitrateEstimateLte: Long,
    val initialBitrateEstimate5g: Long,
    val initialBitrateEstimate5gSa: Long,
    val initialBitrateEstimate5gNsa: Long,
    val initialBitrateEstimate5gMmwave: Long,
    val liveTargetOffsetMs: Long,
    val liveMinOffsetMs: Long,
    val liveMaxOffsetMs: Long,
)
