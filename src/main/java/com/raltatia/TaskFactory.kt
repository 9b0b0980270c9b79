/*
 * Builds task names, trigger lists and timestamped task copies from services looked up on
 * AppComponents.
 */
package com.raltatia

import com.raltatia.sdk.data.trigger.TriggerType
import java.util.Locale

class TaskFactory(
    val serviceLocator: AppComponents,
) {

    /**
     * Lowercases with Locale.US so the name is the same on every device locale, e.g. "ABC" gives
     * "manual-sdk-job-abc".
     */
    fun createManualTaskName(taskSdk: String): String =
        "manual-sdk-job-$taskSdk".lowercase(Locale.US)

    fun findJobsForTrigger(triggerType: TriggerType): List<Trigger> {
        val result = serviceLocator.triggerFactory().createTrigger(triggerType)

        // A null trigger yields an empty list, never a list holding null.
        return if (result != null) {
            arrayListOf(result)
        } else {
            emptyList()
        }
    }


    fun create(task: ScheduledTask): ScheduledTask {
        val currentTime = serviceLocator.clock().currentTimeMillis()

        return task.copy(
            timestamp = currentTime,
            jobs = task.jobs.mapNotNull {
                serviceLocator.jobCatalog().findJob(
                    jobName = it.getJobName(),
                    taskCatalogKey = task.taskName,
                )
            }
        )
    }
}
