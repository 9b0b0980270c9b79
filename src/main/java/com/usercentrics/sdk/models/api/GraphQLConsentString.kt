/*
 * Serializable pair of nullable CCPA and TCF2 strings; either may be absent.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

@Serializable
internal data class GraphQLConsentString(
    val CCPA: String?,
    val TCF2: String?
)
