package com.raltatia

/** The YouTube client a resource getter presents itself as. */
open class YoutubeClientInfo(val clientVersion: String = "2.20210721.00.00")

/** A YouTube client of the version the video config names. */
class CustomYoutubeClientInfo(clientVersion: String) : YoutubeClientInfo(clientVersion)

/** The key of YouTube's embedded player. */
class YoutubePlayerKey(val key: String)
