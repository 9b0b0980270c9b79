/*
 * Records in the app visibility repository whether the app is currently visible.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

data class SetAppVisibilityCommand(
    val serviceLocator: AppComponents,
    val appVisible: Boolean
) : Task {
    override fun run() {
        serviceLocator.appVisibilityRepository().setVisibility(appVisible)
    }
}
