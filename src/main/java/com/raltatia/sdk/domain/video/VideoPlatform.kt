package com.raltatia.sdk.domain.video

/** The platforms a video resource can be served from (the server names the VIDEO job reports). */
enum class VideoPlatform { YOUTUBE, RALTATIA, FACEBOOK, NETFLIX, CLOUDFRONT, CLOUDFLARE, GOOGLECLOUD, AKAMAI }
