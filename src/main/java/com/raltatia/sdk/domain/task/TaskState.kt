package com.raltatia.sdk.domain.task

/** Where a task is in its life: ready, running, finished, or waiting for its triggers. */
enum class TaskState { READY, STARTED, COMPLETED, ERROR, STOPPED, UNSCHEDULED, WAITING_FOR_TRIGGERS }
