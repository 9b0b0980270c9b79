/*
 * Serializable model holding an operation name, query text and nullable GetConsentsVariables.
 */
package com.usercentrics.sdk.models.api

import kotlinx.serialization.Serializable

@Serializable
internal data class GraphQLQuery(
    val operationName: String,
    val query: String,
    val variables: GetConsentsVariables?
)
