/*
 * Describes a service category; all fields have defaults, and only services can be reassigned.
 */
package com.usercentrics.sdk.models.settings

data class LegacyCategory(
    val categoryDescription: String = "",
    val isEssential: Boolean = false,
    val label: String = "",
    var services: List<LegacyService> = emptyList(),
    val slug: String = ""
)
