/*
 * Checks the requests built by the consents and location APIs, and how their responses are parsed,
 * against a MockWebServer whose URLs are given to NetworkResolver. Calls that report through
 * callbacks are bridged to CompletableFuture and awaited for up to 10 s. LocationApi is called
 * directly: it returns a response or throws. Each test gets its own server, and tearDown shuts it
 * down.
 */
package com.usercentrics.sdk.services.api

import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.domain.api.http.HttpRequests
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.models.api.SaveConsentsData
import com.usercentrics.sdk.models.api.UserConsentResponse
import com.usercentrics.sdk.models.dataFacade.DataTransferObject
import com.usercentrics.sdk.models.dataFacade.DataTransferObjectConsent
import com.usercentrics.sdk.models.dataFacade.DataTransferObjectService
import com.usercentrics.sdk.models.dataFacade.DataTransferObjectSettings
import com.usercentrics.sdk.models.settings.UsercentricsConsentAction
import com.usercentrics.sdk.models.settings.UsercentricsConsentType
import com.usercentrics.sdk.v2.location.api.LocationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConsentsApiImplTest {
    /**
     * Started while the instance is built. JUnit creates a new instance per test method, so no two
     * tests share queued responses.
     */
    private val server = MockWebServer().apply { start() }
    private val resolver = NetworkResolver(
        saveConsentsUrl = server.url("/graphql").toString(),
        consentsUrl = server.url("/consents").toString(),
        locationUrl = server.url("/location").toString()
    )
    /**
     * The API under test, with real HTTP and JSON pieces pointed at the mock server.
     */
    private val api = ConsentsApiImpl(HttpRequests(), resolver, JsonParser())

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun savesConsentsAsGraphQLMutation() {
        server.enqueue(MockResponse().setBody("""{"data":{"saveConsents":{"data":[{"consentId":"c1"}]}}}"""))
        // Two services, so the order of the entries can be checked. The second one has status
        // false and version 3.2. The settings' second argument is expected to become controllerId.
        val dto = DataTransferObject(
            applicationVersion = "2.4",
            consent = DataTransferObjectConsent(UsercentricsConsentAction.UPDATE_SERVICES, UsercentricsConsentType.EXPLICIT),
            settings = DataTransferObjectSettings("settings-1", "controller-9", "", "de", "7.1"),
            services = listOf(
                DataTransferObjectService("tpl-a", "A", true, "1.0", "p-a"),
                DataTransferObjectService("tpl-b", "B", false, "3.2", "p-b")
            ),
            timestampInSeconds = 1700000000
        )
        val done = CompletableFuture<Unit>()
        // Either callback completes the future, so a failure surfaces as an exception from get.
        api.saveConsents(SaveConsentsData(dto, null), { done.complete(Unit) }, { done.completeExceptionally(it) })
        done.get(10, TimeUnit.SECONDS)

        val request = server.takeRequest()
        assertEquals("/graphql", request.path)
        // Each save must carry a non-empty X-Request-ID header.
        assertTrue(request.getHeader("X-Request-ID")!!.isNotEmpty())
        val body = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
        assertEquals("saveConsents", body["operationName"]!!.jsonPrimitive.content)
        // One consent entry per service, in the DTO's order; consents[1] is therefore tpl-b.
        val consents = body["variables"]!!.jsonObject["consents"]!!.jsonArray
        assertEquals(2, consents.size)
        val second = consents[1].jsonObject
        assertEquals("tpl-b", second["consentTemplateId"]!!.jsonPrimitive.content)
        assertEquals("3.2", second["consentTemplateVersion"]!!.jsonPrimitive.content)
        // False status is sent as the string "0". UPDATE_SERVICES becomes "updateServices" and
        // EXPLICIT becomes "explicit". appVersion repeats the DTO's applicationVersion in every
        // entry.
        assertEquals("0", second["consentStatus"]!!.jsonPrimitive.content)
        assertEquals("2.4", second["appVersion"]!!.jsonPrimitive.content)
        assertEquals("controller-9", second["controllerId"]!!.jsonPrimitive.content)
        assertEquals("explicit", second["updatedBy"]!!.jsonPrimitive.content)
        assertEquals("updateServices", second["action"]!!.jsonPrimitive.content)
    }

    @Test
    fun readsConsentsHistorySortedByTimestamp() {
        // Served newest-first with an unknown "extra" key. Parsing must ignore that key and return
        // the entries ordered by timestamp: 100 (t1) before 200 (t2).
        server.enqueue(MockResponse().setBody(
            """[{"action":"b","settingsVersion":"1","status":false,"templateId":"t2","timestamp":"200","updatedBy":"explicit","extra":1},
               {"action":"a","settingsVersion":"1","status":true,"templateId":"t1","timestamp":"100","updatedBy":"implicit"}]"""
        ))
        val result = CompletableFuture<List<UserConsentResponse>>()
        api.getUserConsents("controller-9", { result.complete(it) }, { result.completeExceptionally(it) })

        assertEquals(listOf("t1", "t2"), result.get(10, TimeUnit.SECONDS).map { it.templateId })
        // The controller id travels as a query parameter on consentsHistory.
        assertEquals("/consents/consentsHistory?controllerId=controller-9", server.takeRequest().path)
    }

    @Test
    fun serverErrorsReachTheErrorCallbacks() {
        // A 503 must reach the error callback with the status code in its message.
        server.enqueue(MockResponse().setResponseCode(503))
        val error = CompletableFuture<UsercentricsException>()
        api.getUserConsents("c", { error.completeExceptionally(AssertionError("no success expected")) }, { error.complete(it) })
        assertTrue(error.get(10, TimeUnit.SECONDS).message!!.contains("503"))

        server.enqueue(MockResponse().setResponseCode(500))
        // LocationApi has no callbacks: a 500 must surface as a thrown UsercentricsException.
        val location = LocationApi(UsercentricsLogger(), HttpRequests(), resolver, JsonParser())
        val thrown = runCatching { location.getUserLocationData() }.exceptionOrNull()
        assertTrue(thrown is UsercentricsException)
    }

    @Test
    fun fetchesUserLocation() {
        server.enqueue(MockResponse().setBody("""{"data":{"clientLocation":{"countryCode":"DE","countryName":"Germany","regionCode":"BY"}}}"""))
        val response = LocationApi(UsercentricsLogger(), HttpRequests(), resolver, JsonParser()).getUserLocationData()

        // The raw response body is handed back as a string, not parsed.
        assertTrue(response.body.contains("\"countryCode\":\"DE\""))
        val request = Json.parseToJsonElement(server.takeRequest().body.readUtf8()).jsonObject
        assertEquals("clientLocation", request["operationName"]!!.jsonPrimitive.content)
    }
}
