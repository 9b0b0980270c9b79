package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

/**
 * Both fields default to null, so it can be created without arguments.
 */
data class UpdateSdkConfigJsonCommand(
    val serviceLocator: AppComponents? = null,
    val configJson: String? = null
) : Task {
    override fun run() {
        // Both are needed: a command made without them fails here.
        serviceLocator!!.configInitialiser().updateConfig(configJson!!)
    }
}
