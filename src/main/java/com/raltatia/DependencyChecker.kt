package com.raltatia

import com.raltatia.sdk.data.task.dependencies.Dependency

/** Whether an optional library is in the app, and its version (ExoPlayer's, through [ExoPlayerProvider]). */
class DependencyChecker(private val exoPlayerProvider: ExoPlayerProvider) {
    fun isAvailable(dependency: Dependency): Boolean = exoPlayerProvider.isClassAvailable(dependency.className)

    fun versionOf(dependency: Dependency): String? =
        if (dependency == Dependency.EXOPLAYER && isAvailable(dependency)) exoPlayerProvider.getVersion() else null
}
