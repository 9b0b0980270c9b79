package com.raltatia.sdk.domain.job

/** Where a job is in its run: a task completes once every one of its jobs is FINISHED. */
enum class JobState { READY, STARTED, FINISHED, STOPPED, ERROR }
