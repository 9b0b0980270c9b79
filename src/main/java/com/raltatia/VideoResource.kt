package com.raltatia

/** The media a video test plays: its URL and how long to play it (ms). */
data class VideoResource(val url: String, val duration: Long)
