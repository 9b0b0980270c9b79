package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.raltatia.AppGraph
import com.raltatia.sdk.domain.RaltatiaSdk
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
                // The client id is created before initialisation, as in the initialise command.
                RaltatiaSdk.getClientId(this)
                RaltatiaSdkInternal.initialiseInternal(this, apiKey)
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

    companion object {
        const val ACTION_INITIALISE = "com.raltatia.sdk.action.INITIALISE"
        const val EXTRA_API_KEY = "api_key"
        const val ACTION_SET_COLLECTION_CONSENT = "com.raltatia.sdk.action.SET_COLLECTION_CONSENT"
        const val EXTRA_CONSENT = "consent"
    }
}
