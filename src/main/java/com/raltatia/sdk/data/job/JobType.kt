package com.raltatia.sdk.data.job

/** The kinds of job [com.raltatia.JobFactory] builds; a config names them by their constant's name. */
enum class JobType {
    CORE, DAILY, PUBLIC_IP, DOWNLOAD_SPEED, UPLOAD_SPEED, LATENCY, UDP, UDP_PLUS, VIDEO, NEW_VIDEO,
    TRACEROUTE, UPDATE_CONFIG, OPTIONAL_LOCATION, VALID_LOCATION, MANDATORY_LOCATION,
    FRESH_LOCATION_OR_WIFI_IP, TRIM_DATABASE_TABLES, LOW_DATA_TRANSFER, SEND_RESULTS,
    SEND_DAILY_RESULTS, SEND_SINGLE_TASK_RESULT, REFLECTION;

    companion object {
        /** The type named [name], or null when no type has that name. */
        @JvmStatic
        fun fromName(name: String): JobType? = values().firstOrNull { it.name == name }
    }
}
