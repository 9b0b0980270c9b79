package com.usercentrics.sdk.domain.api.http

/**
 * A successful answer of the server; body is the text it sent.
 */
internal class HttpResponse(response: String) {
    val body: String = response
}
