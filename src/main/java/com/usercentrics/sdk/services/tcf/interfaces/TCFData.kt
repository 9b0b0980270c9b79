package com.usercentrics.sdk.services.tcf.interfaces

/**
 * The TCF state the banner shows: the encoded TC string.
 */
internal data class TCFData(
    val tcString: String
)
