/*
 * Starts the SDK differently depending on the process it runs in. The app process goes through the
 * task service and hooks the process lifecycle, while the dedicated SDK process submits an
 * initialisation task to the IO executor once. When that task completes, serviceLocatorInitialised
 * starts monitoring if collection consent is on and then starts the initialiser. The start and
 * stop helpers bracket monitoring together with the lifecycle listener registration.
 */
package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.raltatia.AppGraph
import com.raltatia.InitialiseSdkTask
import com.raltatia.sdk.data.task.TaskServiceInternal
import java.util.concurrent.atomic.AtomicBoolean

object RaltatiaSdkInternal {
    private const val TAG = "RaltatiaSdkInternal"
    /**
     * Guards the SDK-process branch so that a repeated initialiseInternal call in that process
     * returns early.
     */
    private val _isInitialised = AtomicBoolean(false)

    /**
     * The main app process is the one whose process name equals the package name.
     */
    fun isAppProcess(): Boolean {
        with(AppGraph.current.clientInfo) {
            return processName == packageName
        }
    }

    fun isSdkEnabled() : Boolean {
        with(AppGraph.current.sdkConfig) {
            return isSdkEnabled
        }
    }

    /**
     * In the app process this initialises the SDK through the task service and registers the
     * application lifecycle listener. In the SDK process the SDK initialisation runs only once.
     */
    fun initialiseInternal(
        context: Context,
        apiConfigSecret: String
    ) {
        val components = AppGraph.current
        components.init(context.applicationContext as Application)
        // Invalid client info stops initialisation before either process check runs.
        if (components.clientInfo.isValid.not()) return
        // A process that is neither the app process nor the SDK process initialises nothing.
        if (isAppProcess()) { // for running in the app process
            with(TaskServiceInternal) {
                initialiseSdk(context, apiConfigSecret)
            }
            registerAppLifecycleOwner(components.lifecycleListener)
        }
        // for running in the sdk process
        else if (RaltatiaSdk.isSdkProcess(context)) {
            // compareAndSet lets only the first caller flip false to true; later callers, even on
            // other threads, return here, and nothing in this file resets the flag.
            if (_isInitialised.compareAndSet(false, true).not()) return
            // Passed to the task as a completion callback, so monitoring can only start after the
            // components are initialised.
            val initialisationComplete = { serviceLocatorInitialised(context) }
            synchronized(components) {
                components.ioExecutor.execute(
                    InitialiseSdkTask(components, apiConfigSecret, initialisationComplete)
                )
            }
        }
    }

    /**
     * Starts the monitoring tasks if the SDK is enabled.
     */
    fun startDataCollection(context: Context) {
        // Monitoring starts only while the SDK config reports the SDK as enabled; consent is not
        // checked here.
        if (isSdkEnabled()) {
            TaskServiceInternal.initialiseTasks(context)
        }
    }

    /**
     * Stops data collection immediately and unregisters lifecycle listeners.
     */
    fun stopDataCollection(context: Context) {
        // Runs without checking consent or SDK state, so it stops monitoring whenever it is
        // called.
        TaskServiceInternal.stopAllMonitoring(context)
        unregisterAppLifecycleOwner(AppGraph.current.lifecycleListener)
    }

    internal fun serviceLocatorInitialised(context: Context) {
        // Data collection starts only with consent, but the initialiser is started either way.
        if (RaltatiaSdk.dataCollectionEnabled(context)) startDataCollection(context)
        AppGraph.current.initialiser.start()
    }

    private fun registerAppLifecycleOwner(applicationLifecycleListener: ApplicationLifecycleListener) {
        // Any Error thrown while getting the process lifecycle owner or registering is swallowed,
        // so initialisation continues without lifecycle callbacks.
        try {
            val processLifecycleOwner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            TaskServiceInternal.registerAppLifecycleListener(
                processLifecycleOwner,
                applicationLifecycleListener
            )
        } catch (e: Error) {
        }
    }
    private fun unregisterAppLifecycleOwner(applicationLifecycleListener: ApplicationLifecycleListener) {
        // As with registration, an Error here is swallowed, and monitoring stays stopped even if
        // the listener could not be removed.
        try {
            val processLifecycleOwner = ProcessLifecycleOwner.get() as ProcessLifecycleOwner
            TaskServiceInternal.unregisterAppLifecycleListener(
                processLifecycleOwner,
                applicationLifecycleListener
            )
        } catch (e: Error) {
        }
    }

}
