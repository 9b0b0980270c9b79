package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import com.raltatia.AppGraph
import com.raltatia.DeviceTimeProvider
import com.raltatia.sdk.data.rtbf.RightToBeForgottenListener
import com.raltatia.sdk.data.task.TaskServiceInternal
import kotlin.jvm.JvmStatic

object RaltatiaSdk {
    private const val TAG = "RaltatiaSdk"

    /**
     * Returns the version code of the Raltatia SDK
     */
    @JvmStatic
    val versionCode: String
        get() = "80.4.5"

    /**
     * Read once when the object is first used. Every public entry point that checks it becomes a
     * no-op on unsupported runtimes.
     */
    private val canRunSdkOnThisApi = AppGraph.current.runtimeSupport.isSupported

    /**
     * [startDataCollection] Enables the data collection consent if it is not already enabled.
     */
    @JvmStatic
    fun startDataCollection(context: Context) {
        // The result of isSdkEnabled is discarded here. Consent is written only when it changes
        // from disabled.
        if (!canRunSdkOnThisApi) return
        AppGraph.current.init(context.applicationContext as Application)
        RaltatiaSdkInternal.isSdkEnabled()
        if (dataCollectionEnabled(context))
            return
        TaskServiceInternal.updateCollectionConsent(context, true)
    }

    /**
     * [stopDataCollection] Disables the data collection consent if it is currently enabled.
     */
    @JvmStatic
    fun stopDataCollection(context: Context) {
        if (!canRunSdkOnThisApi) return
        AppGraph.current.init(context.applicationContext as Application)
        if (dataCollectionEnabled(context).not())
            return
        TaskServiceInternal.updateCollectionConsent(context, false)
    }

    /**
     * [dataCollectionEnabled] Returns true if data collection is enabled, false otherwise.
     */
    @JvmStatic
    fun dataCollectionEnabled(context: Context): Boolean {
        // Each entry point initialises the graph with the application context, so a caller may
        // pass any Context, including an Activity.
        val components = AppGraph.current
        components.init(context.applicationContext as Application)
        return components.collectionConsent.isEnabled
    }

    /**
     *  Returns the client id of this device.
     */
    @JvmStatic
    fun getClientId(context: Context): String {
        val components = AppGraph.current
        components.init(context.applicationContext as Application)
        return components.deviceIdProvider.get()
    }

    @JvmStatic
    fun isSdkProcess(context: Context): Boolean {
        val components = AppGraph.current
        val asContext = context.applicationContext as Application
        components.init(asContext)
        val ci = components.clientInfo
        // The SDK runs in a separate process whose name is the package name followed by
        // ":raltatia_sdk".
        return (ci.processName == ci.packageName + ":raltatia_sdk")
    }

    @JvmStatic
    fun requestToForgetCurrentUser(context: Context, listener: RightToBeForgottenListener) {
        // On an unsupported runtime the listener still gets a result of true, so callers waiting
        // on it are not left hanging.
        if (!canRunSdkOnThisApi) {
            listener.onResult(true)
            return
        }
        val asContext = context.applicationContext as Application
        val components = AppGraph.current
        components.init(asContext)
        val deviceUniqueId = components.deviceIdProvider.get()
        val packageName = context.packageName
        val requestTime = DeviceTimeProvider.getTime(context)
        components.rightToBeForgottenApi.forgetUser(
            deviceUniqueId,
            packageName,
            requestTime,
            versionCode,
            listener
        )
        // Collection is stopped after the forget request is issued, using the device id read
        // before it.
        stopDataCollection(context)
    }

    /**
     * Initialises the SDK with the given client key. Does nothing if the SDK cannot run on this API level.
     */
    @JvmStatic
    fun initialise(context: Context, clientKey: String) {
        if (!canRunSdkOnThisApi) return
        RaltatiaSdkInternal.initialiseInternal(context, clientKey)
    }
}
