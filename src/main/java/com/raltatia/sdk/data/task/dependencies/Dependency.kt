package com.raltatia.sdk.data.task.dependencies

/** An optional library the SDK uses when the app ships it, known by one of its classes. */
enum class Dependency(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource")
}
