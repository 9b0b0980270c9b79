package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.raltatia.AppGraph
import com.raltatia.Task
import com.raltatia.sdk.data.task.command.DisableSdkCommand
import com.raltatia.sdk.data.task.command.EnableSdkCommand
import com.raltatia.sdk.data.task.command.InitialiseSdkCommand
import com.raltatia.sdk.data.task.command.InitialiseTasksCommand
import com.raltatia.sdk.data.task.command.PokeTheSdkAfterAnAppUpgradeCommand
import com.raltatia.sdk.data.task.command.RescheduleTasksCommand
import com.raltatia.sdk.data.task.command.ScheduleTaskCommand
import com.raltatia.sdk.data.task.command.SetAppVisibilityCommand
import com.raltatia.sdk.data.task.command.SetCollectionConsentCommand
import com.raltatia.sdk.data.task.command.StartMonitoringCommand
import com.raltatia.sdk.data.task.command.StopMonitoringCommand
import com.raltatia.sdk.data.task.command.StopTaskCommand
import com.raltatia.sdk.data.task.command.UpdateSdkConfigJsonCommand
import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.RaltatiaSdkInternal

/**
 * The SDK's service, declared in the ":raltatia_sdk" process. [TaskServiceInternal] sends it the
 * app's requests as intents; it runs them in the SDK's process.
 */
class TaskService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_INITIALISE -> intent.getStringExtra(EXTRA_API_KEY)?.let { apiKey ->
                val components = AppGraph.current
                components.init(application)
                InitialiseSdkCommand(components, apiKey).run()
            }
            ACTION_EXECUTE -> {
                val components = AppGraph.current
                components.init(application)
                val command = intent.getStringExtra(EXTRA_EXECUTION_TYPE)
                    ?.let { name -> ExecutionType.values().firstOrNull { it.name == name } }
                    ?.let { command(it, intent) }
                // Commands run one after the other, off the main thread.
                if (command != null) components.ioExecutor.execute { command.run() }
            }
            ACTION_SET_COLLECTION_CONSENT -> {
                val components = AppGraph.current
                components.init(application)
                val enabled = intent.getBooleanExtra(EXTRA_CONSENT, false)
                components.collectionConsent.setEnabled(enabled)
                // Monitoring follows the consent only once the SDK is configured.
                if (components.sdkConfig.isConfigured) {
                    if (enabled) RaltatiaSdkInternal.startDataCollection(this)
                    else RaltatiaSdkInternal.stopDataCollection(this)
                }
            }
        }
        return START_NOT_STICKY
    }

    /** The command of an [ExecutionType] request, with the intent's extras. */
    private fun command(type: ExecutionType, intent: Intent): Task {
        val components = AppGraph.current
        return when (type) {
            ExecutionType.INITIALISE_SDK -> InitialiseSdkCommand(components, intent.getStringExtra(EXTRA_API_KEY).orEmpty())
            ExecutionType.INITIALISE_TASKS -> InitialiseTasksCommand(components)
            ExecutionType.START_MONITORING -> StartMonitoringCommand(components)
            ExecutionType.STOP_MONITORING -> StopMonitoringCommand(components)
            ExecutionType.SCHEDULE_TASK -> ScheduleTaskCommand(
                components, intent.getLongExtra(EXTRA_TASK_ID, 0L), intent.getStringExtra(EXTRA_TASK_TYPE).orEmpty(),
                intent.getStringExtra(EXTRA_JOB_NAME).orEmpty(), Schedule(manualExecution = true),
                intent.getStringExtra(EXTRA_TASK_NAME).orEmpty()
            )
            ExecutionType.RESCHEDULE_TASKS -> RescheduleTasksCommand(components)
            ExecutionType.SET_CONSENT -> SetCollectionConsentCommand(components, intent.getBooleanExtra(EXTRA_CONSENT, false))
            ExecutionType.ENABLE_SDK -> EnableSdkCommand(components)
            ExecutionType.DISABLE_SDK -> DisableSdkCommand(components)
            ExecutionType.SET_APP_VISIBLE -> SetAppVisibilityCommand(components, intent.getBooleanExtra(EXTRA_APP_VISIBLE, false))
            ExecutionType.POKE_SDK_AFTER_UPGRADE -> PokeTheSdkAfterAnAppUpgradeCommand(components)
            ExecutionType.SDK_TASK_CONFIG -> UpdateSdkConfigJsonCommand(components, intent.getStringExtra(EXTRA_CONFIG_JSON))
            ExecutionType.STOP_TASK -> StopTaskCommand(components, intent.getStringExtra(EXTRA_TASK_NAME).orEmpty())
        }
    }

    companion object {
        const val ACTION_INITIALISE = "com.raltatia.sdk.action.INITIALISE"
        const val EXTRA_API_KEY = "api_key"
        const val ACTION_SET_COLLECTION_CONSENT = "com.raltatia.sdk.action.SET_COLLECTION_CONSENT"
        const val EXTRA_CONSENT = "consent"

        /** Runs the command of the [ExecutionType] named by [EXTRA_EXECUTION_TYPE]. */
        const val ACTION_EXECUTE = "com.raltatia.sdk.action.EXECUTE"
        const val EXTRA_EXECUTION_TYPE = "execution_type"
        const val EXTRA_TASK_ID = "task_id"
        const val EXTRA_TASK_TYPE = "task_type"
        const val EXTRA_JOB_NAME = "job_name"
        const val EXTRA_TASK_NAME = "task_name"
        const val EXTRA_APP_VISIBLE = "app_visible"
        const val EXTRA_CONFIG_JSON = "config_json"
    }
}
