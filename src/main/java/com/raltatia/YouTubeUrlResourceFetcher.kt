package com.raltatia

/**
 * The media URL of a YouTube resource: a resource that is already a media URL is played as it
 * is; finding the stream of a YouTube video id needs YouTube's player and is not done here.
 */
class YouTubeUrlResourceFetcher {
    fun fetch(resource: String): String? =
        resource.takeIf { it.startsWith("http://") || it.startsWith("https://") }
}
