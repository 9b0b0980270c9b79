/*
 * Fetches TCF JSON documents through HttpRequests and reduces each one to maps from id to name.
 * load turns the callback-based get into a suspending call and parses the body as a JSON object.
 * loadDeclarations and loadVendorList each build their model from that object and set the matching
 * DeferredAtomicReference, which the getters hand out so callers can wait for a value. A failed
 * request, a non-2xx status or a malformed document makes the load throw and leaves the reference
 * as it was.
 */
package com.usercentrics.sdk.v2.tcf.service

import com.usercentrics.sdk.domain.api.http.HttpRequests
import com.usercentrics.sdk.domain.api.http.HttpResponse
import com.usercentrics.sdk.services.api.NetworkResolver
import com.usercentrics.sdk.v2.async.DeferredAtomicReference
import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Loads the TCF documents (global vendor list format) from the TCF base URL of the resolver:
 * `{tcfBaseUrl}/purposes-{language}.json` for the declarations, `{tcfBaseUrl}/v{version}/vendor-list.json`
 * for the vendor list.
 */
internal class TCFService(
    private val requests: HttpRequests,
    private val networkResolver: NetworkResolver
) : ITCFService {
    private val declarations = DeferredAtomicReference<Declarations>()
    private val vendorList = DeferredAtomicReference<VendorList>()

    override suspend fun loadDeclarations(language: String) {
        val document = load("${networkResolver.tcfBaseUrl()}/purposes-$language.json")
        // A document {"purposes":{"1":{"name":"Store"}}} gives purposes {"1" to "Store"}, and
        // because the features section is missing, features becomes an empty map.
        declarations.set(Declarations(purposes = names(document, "purposes"), features = names(document, "features")))
    }

    override fun getDeclarations(): DeferredAtomicReference<Declarations> = declarations

    override suspend fun loadVendorList(version: Int) {
        val document = load("${networkResolver.tcfBaseUrl()}/v$version/vendor-list.json")
        // vendorListVersion must be present and must be an integer; otherwise getValue or int
        // throws and nothing is stored.
        vendorList.set(VendorList(document.getValue("vendorListVersion").jsonPrimitive.int, names(document, "vendors")))
    }

    override fun getVendorList(): DeferredAtomicReference<VendorList> = vendorList

    private suspend fun load(url: String): JsonObject {
        // Suspends until HttpRequests answers. onError resumes with the exception, so load throws
        // it.
        val response: HttpResponse = suspendCoroutine { continuation ->
            requests.get(url, headers = null, onSuccess = { continuation.resume(it) }, onError = { continuation.resumeWithException(it) })
        }
        // jsonObject throws when the body is valid JSON but not an object, for example an array.
        return Json.parseToJsonElement(response.body).jsonObject
    }

    /** The entries of a section by id, each to its "name". */
    private fun names(document: JsonObject, section: String): Map<String, String> =
        document[section]?.jsonObject?.mapValues { it.value.jsonObject.getValue("name").jsonPrimitive.content } ?: emptyMap()
}
