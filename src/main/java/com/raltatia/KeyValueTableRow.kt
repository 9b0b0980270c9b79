/*
 * Holds one key with its string value as an immutable data pair.
 */
package com.raltatia

internal data class KeyValueTableRow(val key: String, val value: String)
