package com.raltatia

/** Tells whether a running task is to be stopped: one of its enabled interruption triggers is met. */
class TriggerChecker {
    fun shouldInterrupt(task: ScheduledTask): Boolean = task.interruptionTriggers.any { it.isEnabled() && it.isConditionMet() }
}
