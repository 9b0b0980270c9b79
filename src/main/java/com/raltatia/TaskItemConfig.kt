/*
 * Describes one task: its name, data endpoint, schedule, job and trigger names, plus optional
 * settings that default to false, an empty string or null.
 */
package com.raltatia

data class TaskItemConfig(
    val name: String,
    val dataEndpoint: String,
    val schedule: ScheduleInput,
    val jobs: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>,
    val isNetworkIntensive: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val rescheduleOnFailFromThisTaskOnwards: String = "",
    val measurementConfig: MeasurementConfig? = null
){
}
