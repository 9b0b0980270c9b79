/*
 * Carries header content for a predefined UI: title, descriptions, rows of links, logo placement,
 * and optional language and close-link settings.
 */
package com.usercentrics.sdk.models.settings

import com.usercentrics.sdk.v2.settings.data.FirstLayerLogoPosition

class PredefinedUIHeaderSettings(
    val title: String,
    val shortDescription: String?,
    val contentDescription: String,
    val links: List<List<PredefinedUILink>>,
    val logoPosition: FirstLayerLogoPosition,
    val logoURL: String?,
    val language: PredefinedUILanguageSettings?,
    val firstLayerCloseLink: String?
)
