package com.usercentrics.sdk.v2.settings.data

/**
 * The settings the consent banner is configured with; categories may be absent.
 */
internal data class UsercentricsSettings(
    val categories: List<UsercentricsCategory>?
)

internal data class UsercentricsCategory(
    val categorySlug: String,
    val label: String?,
    val description: String?,
    val isEssential: Boolean
)

/**
 * A service as configured; categorySlug names the category it belongs to, if any.
 */
internal data class UsercentricsService(
    val templateId: String,
    val dataProcessor: String?,
    val categorySlug: String?
)
