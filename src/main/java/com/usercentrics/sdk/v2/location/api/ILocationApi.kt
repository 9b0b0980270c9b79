/*
 * Returns the user's location answer directly, so callers wait until it arrives.
 */
package com.usercentrics.sdk.v2.location.api

import com.usercentrics.sdk.domain.api.http.HttpResponse

internal interface ILocationApi {
    fun getUserLocationData(): HttpResponse
}
