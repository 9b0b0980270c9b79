/*
 * Begins monitoring: re-registers all receivers, starts every phone state listener, then calls the
 * config updater's back-config update.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

class StartMonitoringCommand(
    val serviceLocator: AppComponents
) : Task {
    override fun run() {
        serviceLocator.receiverRegistry().reregisterAllReceivers()

        serviceLocator.phoneStateListeners().forEach { phoneStateListener ->
            phoneStateListener.startListening()
        }

        serviceLocator.configUpdater().updateBackConfig()
    }
}
