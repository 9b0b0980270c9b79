package com.raltatia

/**
 * Connects the data sources of the stored tasks' triggers to the scheduler (the trigger monitor's
 * listener), and disconnects them when their task goes.
 */
class TriggerRegistry(private val triggerMonitor: ResultListenerHolder, private val taskRepository: DataStore) {
    fun registerTriggers(triggers: List<Trigger>) {
        triggers.forEach { it.notifier.setListener(triggerMonitor.listener) }
    }

    /** Unless [force]d, a trigger still used by a stored task stays connected. */
    fun unregisterTriggers(triggers: List<Trigger>, force: Boolean) {
        triggers.filter { force || taskRepository.countTasksWithTrigger(it) == 0 }
            .forEach { it.notifier.setListener(null) }
    }
}
