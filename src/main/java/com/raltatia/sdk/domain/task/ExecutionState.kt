package com.raltatia.sdk.domain.task

/** What the scheduler does with a task that is due. */
enum class ExecutionState {
    DO_NOTHING, DO_NOT_HAVE_CONSENT, EXECUTE_IMMEDIATELY, EXECUTE_IMMEDIATELY_IGNORE_DELAY, EXECUTE_LATER,
    SCHEDULE, WAITING_FOR_TRIGGERS
}
