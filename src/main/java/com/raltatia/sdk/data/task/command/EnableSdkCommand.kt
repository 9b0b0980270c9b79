/*
 * Marks the SDK enabled and notifies the state handler; monitoring restarts only when data
 * collection is also enabled for the application.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task
import com.raltatia.sdk.domain.RaltatiaSdk

class EnableSdkCommand(
    val serviceLocator: AppComponents
) : Task {
    override fun run() {
        serviceLocator.configRepository().setSdkEnabled(true)
        serviceLocator.sdkStateHandler().onStateChanged()
        if (RaltatiaSdk.dataCollectionEnabled(serviceLocator.application))
            StartMonitoringCommand(serviceLocator).run()
    }
}
