package com.raltatia

/** Gives a new job, by its name (a JobType name), for the task named [taskCatalogKey]; null for an unknown name. */
fun interface JobCatalog {
    fun findJob(jobName: String, taskCatalogKey: String): Job?
}
