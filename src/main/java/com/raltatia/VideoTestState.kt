package com.raltatia

/** Where a headless video test stands: its status, resource, server and timings (ms). */
data class VideoTestState(
    val status: Status,
    val url: String? = null,
    val platform: String? = null,
    val ip: String? = null,
    val host: String? = null,
    val timeToReadyMs: Long? = null,
    val bufferingCount: Int = 0,
    val playedMs: Long = 0,
    val error: String? = null,
    val events: String? = null
) {
    enum class Status { IDLE, STARTED, FINISHED, INTERRUPTED, FAILED }

    companion object {
        fun createInitial() = VideoTestState(Status.IDLE)
    }
}
