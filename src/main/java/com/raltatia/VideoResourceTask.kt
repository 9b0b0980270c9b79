package com.raltatia

/** Finds the address and host a video resource is served from, and records them. */
class VideoResourceTask(private val source: BaseVideoPlayerSource<*>, private val url: String) : Runnable {
    override fun run() {
        val details = source.ipHostDetector.detect(url)
        if (details == null) {
            source.recordInternalEvent("IP_HOST_ERROR")
            return
        }
        source.eventRecorder.startSegment(
            "IP_HOST_DETECTED",
            arrayOf(TimedEvent.Attribute("IP", details.ip), TimedEvent.Attribute("HOST", details.host)),
            source.dateTimeRepository.elapsedRealtime() - source.playerReadyTime
        )
    }
}
