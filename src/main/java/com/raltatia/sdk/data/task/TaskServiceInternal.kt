package com.raltatia.sdk.data.task

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.raltatia.AppGraph
import com.raltatia.sdk.data.task.command.InitialiseTasksCommand
import com.raltatia.sdk.data.task.command.StartMonitoringCommand
import com.raltatia.sdk.data.task.command.StopMonitoringCommand
import com.raltatia.sdk.domain.ApplicationLifecycleListener

/**
 * The app side's entry to the SDK's task service ([TaskService], in the ":raltatia_sdk" process).
 */
object TaskServiceInternal {
    private const val TAG = "TaskServiceInternal"

    /** Asks the SDK's service to initialise the SDK with the client key. */
    fun initialiseSdk(context: Context, apiKey: String) {
        val intent = Intent(context, TaskService::class.java)
            .setAction(TaskService.ACTION_INITIALISE)
            .putExtra(TaskService.EXTRA_API_KEY, apiKey)
        try {
            context.startService(intent)
        } catch (e: IllegalStateException) {
            // Background start restrictions: the service cannot be started from here now.
            Log.w(TAG, "SDK service not started", e)
        }
    }

    /** Tells the SDK's service whether the app is visible, which the foreground-only tasks wait for. */
    fun setAppVisibility(context: Context, appVisible: Boolean) {
        val intent = Intent(context, TaskService::class.java)
            .setAction(TaskService.ACTION_EXECUTE)
            .putExtra(TaskService.EXTRA_EXECUTION_TYPE, ExecutionType.SET_APP_VISIBLE.name)
            .putExtra(TaskService.EXTRA_APP_VISIBLE, appVisible)
        try {
            context.startService(intent)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "SDK service not started", e)
        }
    }

    /**
     * Stores the consent, then hands it to the SDK's service, whose process keeps its own copy
     * and starts or stops monitoring with it.
     */
    fun updateCollectionConsent(context: Context, enabled: Boolean) {
        AppGraph.current.collectionConsent.setEnabled(enabled)
        val intent = Intent(context, TaskService::class.java)
            .setAction(TaskService.ACTION_SET_COLLECTION_CONSENT)
            .putExtra(TaskService.EXTRA_CONSENT, enabled)
        try {
            context.startService(intent)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "SDK service not started", e)
        }
    }

    /** Starts monitoring (which asks for the SDK's config), then schedules the config's tasks, on the IO executor. */
    fun initialiseTasks(context: Context) {
        Log.i(TAG, "Monitoring started")
        val components = AppGraph.current
        components.init(context.applicationContext as Application)
        components.ioExecutor.execute {
            StartMonitoringCommand(components).run()
            InitialiseTasksCommand(components).run()
        }
    }

    fun stopAllMonitoring(context: Context) {
        Log.i(TAG, "Monitoring stopped")
        val components = AppGraph.current
        components.init(context.applicationContext as Application)
        components.ioExecutor.execute { StopMonitoringCommand(components).run() }
    }

    fun registerAppLifecycleListener(owner: ProcessLifecycleOwner, listener: ApplicationLifecycleListener) {
        owner.lifecycle.addObserver(listener)
    }

    fun unregisterAppLifecycleListener(owner: ProcessLifecycleOwner, listener: ApplicationLifecycleListener) {
        owner.lifecycle.removeObserver(listener)
    }
}
