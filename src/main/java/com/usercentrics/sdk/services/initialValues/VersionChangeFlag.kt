/*
 * Decides whether a version change calls for a reshow by matching a stored interaction timestamp.
 */
package com.usercentrics.sdk.services.initialValues

internal class VersionChangeFlag(
    private val lastInteractionTimestamp: Long,
    private val versionChangeRequiresReshow: Boolean
) {

    /**
     * True only when the flag is set and the given timestamp equals the stored one; null gives
     * false.
     */
    fun resolveReshow(lastInteractionTimestamp: Long?): Boolean {
        return versionChangeRequiresReshow
                && lastInteractionTimestamp != null
                && this.lastInteractionTimestamp == lastInteractionTimestamp
    }
}
