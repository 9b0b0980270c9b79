package com.usercentrics.sdk.models.settings

/**
 * A service of a category, named for display.
 */
data class LegacyService(
    val id: String,
    val name: String
)
