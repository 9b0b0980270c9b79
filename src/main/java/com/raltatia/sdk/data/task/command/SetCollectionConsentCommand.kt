/*
 * Stores the user's collection consent and notifies the state handler; if the SDK is enabled,
 * monitoring starts on consent and stops when consent is withdrawn.
 */
package com.raltatia.sdk.data.task.command

import com.raltatia.AppComponents
import com.raltatia.Task

data class SetCollectionConsentCommand(
    val serviceLocator: AppComponents,
    val consentGiven: Boolean
) : Task {
    override fun run() {
        serviceLocator.privacyRepository().setEnabled(consentGiven)
        serviceLocator.sdkStateHandler().onStateChanged()
        // With the SDK disabled, only the consent flag changes.
        if (serviceLocator.configRepository().isSdkEnabled()) {
            if (consentGiven) {
                StartMonitoringCommand(serviceLocator).run()
            } else {
                StopMonitoringCommand(serviceLocator).run()
            }
        }
    }
}
