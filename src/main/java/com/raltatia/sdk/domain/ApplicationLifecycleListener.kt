package com.raltatia.sdk.domain

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.raltatia.AppGraph
import com.raltatia.sdk.data.task.TaskServiceInternal

/** Follows the app's process lifecycle: visible while any of its activities is started; the SDK's service is told. */
class ApplicationLifecycleListener : DefaultLifecycleObserver {
    @Volatile
    var isAppVisible = false
        private set

    override fun onStart(owner: LifecycleOwner) {
        isAppVisible = true
        TaskServiceInternal.setAppVisibility(AppGraph.current.application, true)
    }

    override fun onStop(owner: LifecycleOwner) {
        isAppVisible = false
        TaskServiceInternal.setAppVisibility(AppGraph.current.application, false)
    }
}
