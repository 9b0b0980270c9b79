/*
 * After an app upgrade, re-runs SDK initialisation on supported runtimes when collection consent
 * is on and a configured API key exists.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

class PokeTheSdkAfterAnAppUpgradeCommand(
    val serviceLocator: AppComponents
) : Task {
    override fun run() {
        if (serviceLocator.runtimeSupport().isSupported) {
            serviceLocator.sdkStateHandler().onInitialise()

            val configResource = serviceLocator.configResource()
            val collectionIsEnabled = serviceLocator.privacyRepository().isEnabled()
            val apiKey: String? = configResource.apiKey()

            // A null key or withheld consent skips initialisation, although the state handler has
            // already been told.
            if (collectionIsEnabled && apiKey != null) {
                InitialiseSdkCommand(serviceLocator, apiKey).run()
            }
        }
    }
}
