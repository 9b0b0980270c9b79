/*
 * Checks that the TCF facade builds its fetch paths from the resolver's tcfUrl and reports the
 * outcome through callbacks. Only tcfUrl is set; the other three URLs are empty.
 */
package com.usercentrics.sdk.v2.tcf.facade

import com.usercentrics.sdk.domain.api.http.HttpRequests
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.services.api.NetworkResolver
import com.usercentrics.sdk.v2.async.dispatcher.Dispatcher
import com.usercentrics.sdk.v2.tcf.service.TCFService
import com.usercentrics.tcf.core.model.gvl.VendorList
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class TCFFacadeTest {
    private val server = MockWebServer().apply { start() }
    private val resolver = NetworkResolver("", "", "", tcfUrl = server.url("/tcf").toString())
    private val facade = TCFFacade(TCFService(HttpRequests(), resolver), Dispatcher())

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun loadsVendorListAndReportsFailedDeclarations() {
        // Vendors are keyed by string id and must map into VendorList as id → name, with version
        // 42.
        server.enqueue(MockResponse().setBody("""{"vendorListVersion":42,"vendors":{"7":{"id":7,"name":"Acme Ads"},"9":{"id":9,"name":"Beta"}}}"""))
        val vendors = CompletableFuture<VendorList>()
        facade.getVendorList(42, { vendors.complete(it) }, { vendors.completeExceptionally(it) })

        assertEquals(VendorList(42, mapOf("7" to "Acme Ads", "9" to "Beta")), vendors.get(10, TimeUnit.SECONDS))
        // The version number is put into the path: v42/vendor-list.json under the TCF base.
        assertEquals("/tcf/v42/vendor-list.json", server.takeRequest().path)

        server.enqueue(MockResponse().setResponseCode(404))
        val error = CompletableFuture<UsercentricsException>()
        // A 404 must reach the error callback with the generic TCF message. The language code is
        // put into the file name as purposes-de.json.
        facade.getDeclarations("de", { error.completeExceptionally(AssertionError("no success expected")) }, { error.complete(it) })
        assertEquals("Something went wrong while fetching the TCF data.", error.get(10, TimeUnit.SECONDS).message)
        assertEquals("/tcf/purposes-de.json", server.takeRequest().path)
    }
}
