/*
 * Serializable GraphQL request body: operation name, query text and nullable save-consents
 * variables.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

@Serializable
internal data class GraphQLQueryMutation(
    val operationName: String,
    val query: String,
    val variables: SaveConsentsVariables?
)
