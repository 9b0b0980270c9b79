package com.raltatia.sdk.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Follows the app's process lifecycle: visible while any of its activities is started. */
class ApplicationLifecycleListener : DefaultLifecycleObserver {
    @Volatile
    var isAppVisible = false
        private set

    override fun onStart(owner: LifecycleOwner) {
        isAppVisible = true
    }

    override fun onStop(owner: LifecycleOwner) {
        isAppVisible = false
    }
}
