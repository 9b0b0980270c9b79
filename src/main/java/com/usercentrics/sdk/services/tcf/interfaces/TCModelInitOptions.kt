/*
 * Mutable holder for a CMP id, a CMP version and an optional TC string.
 */
package com.usercentrics.sdk.services.tcf.interfaces

internal data class TCModelInitOptions(
    var cmpId: Int,
    var cmpVersion: Int,
    var tcString: String?
)
