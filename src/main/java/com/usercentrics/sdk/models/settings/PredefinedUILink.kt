/*
 * A labelled link whose url may be null.
 */
package com.usercentrics.sdk.models.settings

class PredefinedUILink(
    val label: String,
    val url: String?
)
