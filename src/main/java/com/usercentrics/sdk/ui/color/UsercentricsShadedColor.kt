package com.usercentrics.sdk.ui.color

/**
 * A base colour and the lighter shades made from it, as hex strings.
 */
internal data class UsercentricsShadedColor(
    val base: String,
    val shades: List<String>
)
