package com.raltatia

import com.raltatia.sdk.domain.schedule.ScheduleMechanisms
import com.raltatia.sdk.domain.task.ExecutionState

/**
 * Decides what the scheduler does with a task now: manual tasks run at once; a task that needs
 * consent waits for it; a task whose execution triggers are not all met, or that runs only in the
 * foreground while the app is not visible, waits for triggers; a task due by its schedule runs now,
 * any other is scheduled for its execution time.
 */
class ExecutionChecker(
    val sdkProcessChecker: ClientInfo,
    private val privacyRepository: PrivacyRepository,
    private val scheduleMechanisms: ScheduleMechanisms,
    private val appVisibilityRepository: AppVisibilityRepository
) {
    /** True once the task has had all the runs its schedule allows. */
    fun hasBeenExecuted(task: ScheduledTask): Boolean =
        !task.schedule.manualExecution && scheduleMechanisms.getMechanism(task.schedule).hasRunMaximumTimes(task.schedule)

    fun checkExecutionState(task: ScheduledTask, ignoreDelay: Boolean): ExecutionState {
        val schedule = task.schedule
        return when {
            schedule.manualExecution -> ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            schedule.consentRequired && !privacyRepository.isEnabled() -> ExecutionState.DO_NOT_HAVE_CONSENT
            task.executeTriggers.any { it.isEnabled() && !it.isConditionMet() } -> ExecutionState.WAITING_FOR_TRIGGERS
            schedule.isForegroundOnly && !appVisibilityRepository.isVisible() -> ExecutionState.WAITING_FOR_TRIGGERS
            !scheduleMechanisms.getMechanism(schedule).isReadyForNextExecution(schedule) -> ExecutionState.SCHEDULE
            ignoreDelay -> ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY
            else -> ExecutionState.EXECUTE_IMMEDIATELY
        }
    }
}
