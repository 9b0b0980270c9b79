package com.usercentrics.sdk.core.json

import kotlinx.serialization.json.Json

/**
 * The one JSON configuration of the SDK: unknown keys in server answers are skipped, and default
 * values are written so every request field is present.
 */
internal val json: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

/**
 * Handed to the API classes with the requests; they encode and decode through [json].
 */
internal class JsonParser
