package com.usercentrics.sdk.extensions

/**
 * Sorted by the selected text, ignoring case; equal texts keep their order.
 */
internal fun <T> List<T>.sortedAlphaBy(selector: (T) -> String): List<T> =
    sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, selector))
