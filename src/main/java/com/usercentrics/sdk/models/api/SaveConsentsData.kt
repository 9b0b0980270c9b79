/*
 * Serializable bundle of a data transfer object and an optional GraphQL consent string.
 */
package com.usercentrics.sdk.models.api

import com.usercentrics.sdk.models.dataFacade.DataTransferObject
import kotlinx.serialization.Serializable

@Serializable
internal data class SaveConsentsData(
    val dataTransferObject: DataTransferObject,
    val consentString: GraphQLConsentString?
) {
    /**
     * Has no backing field, so serialization skips it; each read delegates to dataTransferObject.
     */
    val timestampInSeconds: Long
        get() = dataTransferObject.timestampInSeconds
}
