/*
 * Initialises the SDK with an API key: the state handler hears of it first, the client id is
 * fetched, then internal initialisation runs with the application and key.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task
import com.raltatia.sdk.domain.RaltatiaSdk
import com.raltatia.sdk.domain.RaltatiaSdkInternal

data class InitialiseSdkCommand(
    val serviceLocator: AppComponents,
    val apiKey: String
) : Task {
    override fun run() {
        val application = serviceLocator.application

        serviceLocator.sdkStateHandler().onInitialise()

        // Return value unused
        RaltatiaSdk.getClientId(application)

        RaltatiaSdkInternal.initialiseInternal(application, apiKey)
    }
}
