package com.raltatia.sdk.domain.schedule

/** How a schedule's runs are timed; each type has its ScheduleMechanism. */
enum class ScheduleType {
    DEFAULT;

    companion object {
        /** An unknown or empty name gives [DEFAULT]. */
        @JvmStatic
        fun create(name: String?): ScheduleType =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: DEFAULT
    }
}
