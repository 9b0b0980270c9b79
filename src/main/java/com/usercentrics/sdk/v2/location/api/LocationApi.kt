/*
 * Requests the user's country code, country name and region code by posting a GraphQL
 * clientLocation query, encoded as JSON, to the location base URL from the network resolver. The
 * raw reply is wrapped in an HttpResponse without being parsed. Any exception is logged and
 * rethrown as UsercentricsException.
 */
package com.usercentrics.sdk.v2.location.api

import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.core.json.json
import com.usercentrics.sdk.domain.api.http.HttpRequests
import com.usercentrics.sdk.domain.api.http.HttpResponse
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.models.api.GraphQLQuery
import com.usercentrics.sdk.services.api.NetworkResolver

internal class LocationApi(
    private val logger: UsercentricsLogger,
    private val restClient: HttpRequests,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonParser
) : ILocationApi {

    override fun getUserLocationData(): HttpResponse {
        return try {
            // Variables stay null because the query declares no parameters.
            val query = GraphQLQuery(
                operationName = "clientLocation",
                query = "query clientLocation { clientLocation { countryCode countryName regionCode } }",
                variables = null
            )
            val queryString: String = json.encodeToString(GraphQLQuery.serializer(), query)
            val url = networkResolver.locationBaseUrl()
            val response = restClient.postSync(url, queryString, null)
            HttpResponse(response = response)
        } catch (exception: Exception) {
            logger.error("Failed while fetching user country fetchUserCountry", exception)
            throw UsercentricsException("Something went wrong while fetching the user's country.", exception)
        }
    }
}
