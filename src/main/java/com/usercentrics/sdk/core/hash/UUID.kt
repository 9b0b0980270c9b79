package com.usercentrics.sdk.core.hash

internal object UUID {
    /**
     * A new random (version 4) UUID in its usual text form.
     */
    fun random(): String = java.util.UUID.randomUUID().toString()
}
