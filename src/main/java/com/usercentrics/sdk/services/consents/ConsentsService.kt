/*
 * Declares the consent operations an implementation must offer: processing a buffer of pending
 * consents, saving plain consent data or a TCF string with its action and type, and fetching the
 * consents stored remotely for a controller id.
 */
package com.usercentrics.sdk.services.consents

import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.models.api.SaveConsentsData
import com.usercentrics.sdk.models.api.UserConsentResponse
import com.usercentrics.sdk.models.settings.UsercentricsConsentAction
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

internal interface ConsentsService {
    fun processConsentsBuffer()
    fun saveConsents(consentsData: SaveConsentsData)

    fun saveTCFConsents(
        tcString: String,
        controllerId: String,
        settings: UsercentricsSettings,
        consentAction: UsercentricsConsentAction,
        consentType: UsercentricsConsentType
    )

    /**
     * Answers through callbacks instead of a return value: onSuccess takes the list of user
     * consents, and onError takes a UsercentricsException.
     */
    fun getRemoteUserConsents(
        controllerId: String,
        onSuccess: (consents: List<UserConsentResponse>) -> Unit,
        onError: (error: UsercentricsException) -> Unit
    )

}
