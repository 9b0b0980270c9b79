package com.raltatia

/** The outcome of reading a config from JSON. */
sealed class ConfigResponse {
    data class Success(val config: Config) : ConfigResponse()
    data class Failure(val error: Throwable) : ConfigResponse()
}
