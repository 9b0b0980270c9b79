/*
 * Ends monitoring: reschedules all tasks with forever set before cancelling them, unregisters
 * receivers, notifies the state handler and stops every phone state listener.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

class StopMonitoringCommand(
    val serviceLocator: AppComponents
) : Task {
    override fun run() {
        val scheduler = serviceLocator.taskScheduler()
        scheduler.rescheduleAll(forever = true)
        scheduler.cancelAll()

        serviceLocator.receiverRegistry().unregisterAllReceivers()
        serviceLocator.sdkStateHandler().onStateChanged()

        serviceLocator.phoneStateListeners().forEach { phoneStateListener ->
            phoneStateListener.stopListening()
        }
    }
}
