/*
 * Holds one consent record's action, status, version, language and identifier strings as a
 * kotlinx-serializable data class.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field other than referrerControllerId is missing; that field falls back to
 * its default.
 */
@Serializable
data class GraphQLConsent(
    val action: String,
    val appVersion: String,
    val controllerId: String,
    val consentStatus: String,
    @Suppress("UNUSED")
    val consentTemplateId: String,
    @Suppress("UNUSED")
    val consentTemplateVersion: String,
    val language: String,
    val processorId: String,
    @Suppress("UNUSED")
    val referrerControllerId: String = "",
    val settingsId: String,
    val settingsVersion: String,
    val updatedBy: String
)
