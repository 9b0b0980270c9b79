/*
 * Talks to the consents backend in two ways: it reads a controller's consent history with a GET,
 * and it saves consents by posting a GraphQL mutation. For saving, saveConsents calls
 * createSaveConsentsQueryJson, which uses createSaveConsentsQuery, which in turn uses
 * mapGraphQLConsents to turn the transfer object into one entry per service. The result is encoded
 * with the shared json instance. Both public methods report through callbacks instead of return
 * values. getUserConsents wraps request failures in UsercentricsException, while saveConsents
 * passes them on unchanged.
 */
package com.usercentrics.sdk.services.api

import com.usercentrics.sdk.core.hash.UUID
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.core.json.json
import com.usercentrics.sdk.domain.api.http.HttpRequests
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.models.api.GraphQLConsent
import com.usercentrics.sdk.models.api.GraphQLQueryMutation
import com.usercentrics.sdk.models.api.SaveConsentsData
import com.usercentrics.sdk.models.api.SaveConsentsVariables
import com.usercentrics.sdk.models.api.UserConsentResponse
import com.usercentrics.sdk.models.dataFacade.DataTransferObject
import kotlinx.serialization.builtins.ListSerializer

internal class ConsentsApiImpl(
    private val requests: HttpRequests,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonParser
) : ConsentsApi {

    /**
     * Builds a new map on every call, so each save request carries its own random X-Request-ID.
     */
    private fun createGraphQLOptions(): Map<String, String> {
        return mapOf(
            "Accept" to "application/json",
            "Access-Control-Allow-Origin" to "*",
            "X-Request-ID" to UUID.random()
        )
    }

    /**
     * The backslashes stop Kotlin from interpolating the GraphQL variable names. $consents is
     * bound to the per-service list from mapGraphQLConsents, and $consentString is bound to the
     * string carried in consentsData.
     */
    private fun createSaveConsentsQuery(consentsData: SaveConsentsData): GraphQLQueryMutation {
        return GraphQLQueryMutation(
            "saveConsents",
            "mutation saveConsents(\$consents: [NewCreateConsentInput], \$consentString: ConsentString) { saveConsents(consents: \$consents, consentString: \$consentString) { data { consentId } } }",
            SaveConsentsVariables(
                mapGraphQLConsents(consentsData.dataTransferObject),
                consentsData.consentString
            )
        )
    }

    /**
     * Serializes the full mutation (name, query text and variables); the resulting string becomes
     * the POST body.
     */
    private fun createSaveConsentsQueryJson(consentsData: SaveConsentsData): String {
        val mutation = createSaveConsentsQuery(consentsData)
        return json.encodeToString(GraphQLQueryMutation.serializer(), mutation)
    }

    /**
     * Emits one GraphQLConsent per service; only consentTemplateId, consentTemplateVersion,
     * processorId and consentStatus vary, while action, updatedBy and settings fields repeat on
     * every entry. An empty services list yields an empty consents array.
     */
    private fun mapGraphQLConsents(
        dataTransferObject: DataTransferObject
    ): List<GraphQLConsent> {
        return dataTransferObject.services.map {
            // The Boolean status is sent as a string: "1" when true and "0" when false.
            GraphQLConsent(
                action = dataTransferObject.consent.action.text,
                appVersion = dataTransferObject.applicationVersion,
                controllerId = dataTransferObject.settings.controllerId,
                consentStatus = if (it.status) "1" else "0",
                consentTemplateId = it.id,
                consentTemplateVersion = it.version,
                language = dataTransferObject.settings.language,
                processorId = it.processorId,
                referrerControllerId = dataTransferObject.settings.referrerControllerId,
                settingsId = dataTransferObject.settings.id,
                settingsVersion = dataTransferObject.settings.version,
                updatedBy = dataTransferObject.consent.type.text,
            )
        }
    }

    /**
     * Fetches the consent history for controllerId. On success, the decoded list is sorted by
     * timestampInSeconds in ascending order, so entries with timestamps 30, 10 and 20 are
     * delivered as 10, 20, 30.
     */
    override fun getUserConsents(
        controllerId: String,
        onSuccess: (List<UserConsentResponse>) -> Unit,
        onError: (UsercentricsException) -> Unit
    ) {
        val url = createUserConsentsUrl(controllerId)

        // Sends no extra headers. A request failure reaches onError as a UsercentricsException
        // whose message ends with the cause's message, and the cause is attached.
        requests.get(
            url,
            headers = null,
            onSuccess = { responseJson ->
                val result = json.decodeFromString(ListSerializer(UserConsentResponse.serializer()), responseJson.body)
                onSuccess(result.sortedBy { it.timestampInSeconds })
            },
            onError = {
                onError(UsercentricsException("Failed to get user consents: ${it.message}", it))
            }
        )
    }

    /**
     * Builds the mutation JSON and the headers before posting. The success callback ignores the
     * response body, and failures go straight to onError without wrapping.
     */
    override fun saveConsents(
        consentsData: SaveConsentsData,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val query = createSaveConsentsQueryJson(consentsData)
        val options = createGraphQLOptions()

        requests.post(
            url = networkResolver.saveConsentsBaseUrl(),
            body = query,
            headers = options,
            onSuccess = { onSuccess() },
            onError = onError
        )
    }

    /**
     * Places controllerId into the query string exactly as given; for example, base B and id abc
     * give B/consentsHistory?controllerId=abc.
     */
    private fun createUserConsentsUrl(controllerId: String): String {
        return "${networkResolver.getConsentsBaseUrl()}/consentsHistory?controllerId=$controllerId"
    }
}
