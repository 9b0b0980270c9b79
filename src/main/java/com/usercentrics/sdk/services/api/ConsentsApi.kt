/*
 * The contract for fetching a controller's stored consents and saving new ones, with each call
 * answering through callbacks.
 */
package com.usercentrics.sdk.services.api

import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.models.api.SaveConsentsData
import com.usercentrics.sdk.models.api.UserConsentResponse

internal interface ConsentsApi {
    fun getUserConsents(
        controllerId: String,
        onSuccess: (List<UserConsentResponse>) -> Unit,
        onError: (UsercentricsException) -> Unit
    )

    /**
     * Unlike getUserConsents, this call reports errors as any Throwable, not only as
     * UsercentricsException.
     */
    fun saveConsents(consentsData: SaveConsentsData, onSuccess: () -> Unit, onError: (Throwable) -> Unit)
}
