/*
 * Pairs the imprint link with the privacy policy link.
 */
package com.usercentrics.sdk.models.settings

class LegacyLinks(
    val imprint: PredefinedUILink,
    val privacyPolicy: PredefinedUILink
)
