/*
 * Marks the SDK disabled, notifies the state handler, then stops monitoring, which also cancels
 * scheduled tasks.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

class DisableSdkCommand(
    val serviceLocator: AppComponents
) : Task {
    override fun run() {
        serviceLocator.configRepository().setSdkEnabled(false)
        serviceLocator.sdkStateHandler().onStateChanged()
        StopMonitoringCommand(serviceLocator).run()
    }
}
