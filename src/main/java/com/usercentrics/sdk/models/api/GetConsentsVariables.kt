/*
 * Pairs controllerId with a history flag in a kotlinx.serialization data class.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

@Serializable
internal data class GetConsentsVariables(
    val controllerId: String,
    val history: Boolean
)
