/*
 * The serializable payload of one consent decision. It holds the consent with its action and type,
 * the settings, per-service entries and a timestamp in seconds.
 */
package com.usercentrics.sdk.models.dataFacade

import com.usercentrics.sdk.models.settings.UsercentricsConsentAction
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import kotlinx.serialization.Serializable

/**
 * One consent decision as it is sent: who decided what, for which services, under which settings.
 */
@Serializable
internal data class DataTransferObject(
    val applicationVersion: String,
    val consent: DataTransferObjectConsent,
    val settings: DataTransferObjectSettings,
    val services: List<DataTransferObjectService>,
    val timestampInSeconds: Long
)

/**
 * Pairs what the user did with whether the consent was explicit or implicit.
 */
@Serializable
internal data class DataTransferObjectConsent(
    val action: UsercentricsConsentAction,
    val type: UsercentricsConsentType
)

/**
 * One service's consent status and version, identified by its id.
 */
@Serializable
internal data class DataTransferObjectService(
    val id: String,
    val name: String,
    val status: Boolean,
    val version: String,
    val processorId: String
)
