package com.usercentrics.sdk.v2.translation.data

/**
 * Translated texts of the legal bases, by key.
 */
internal data class LegalBasisLocalization(
    val labels: Map<String, String> = emptyMap()
)
