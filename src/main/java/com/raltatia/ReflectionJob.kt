package com.raltatia

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject
import java.lang.reflect.Modifier

/**
 * Dumps, by reflection, what the device's TelephonyManager answers to each of its argument-free
 * getters (including those the public SDK hides) and reports it with the app, SDK and config
 * versions as a [ReflectionResult]. Getters that throw or answer null are left out.
 */
class ReflectionJob(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val deviceSdk: DeviceSdk,
    private val sdkVersion: String,
    private val appVersionProvider: AppVersionProvider,
    private val databaseVersion: Int,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    private val jobName = JobType.REFLECTION.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.run(taskId, taskName, dataEndpoint, isManualExecution)

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val config = getTaskContext()
        val result = ReflectionResult(
            getJobId(), taskId, taskName, jobName, dataEndpoint, dateTimeRepository.currentTimeMillis(),
            appVersion = appVersionProvider.appVersionCode().toString(),
            sdkVersionCode = sdkVersion,
            databaseVersionCode = databaseVersion,
            androidReleaseName = Build.VERSION.RELEASE,
            deviceSdkInt = deviceSdk.apiLevel.toString(),
            clientVersionCode = appVersionProvider.appVersionCode(),
            cohortId = config.cohortId,
            configRevision = config.metaId,
            configId = config.configId,
            configHash = config.configHash,
            reflection = telephonyManager?.let { reflect(it) }?.toString() ?: "{}"
        )
        super.completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }

    private fun reflect(target: Any): JSONObject {
        val json = JSONObject()
        target.javaClass.methods
            .filter { method ->
                method.parameterCount == 0 && !Modifier.isStatic(method.modifiers) &&
                    (method.name.startsWith("get") || method.name.startsWith("is")) &&
                    (method.returnType.isPrimitive || method.returnType == String::class.java)
            }
            .sortedBy { it.name }
            .forEach { method ->
                try {
                    method.invoke(target)?.let { json.put(method.name, it) }
                } catch (e: Throwable) {
                    // A getter the device refuses (permission, missing service) is left out.
                }
            }
        return json
    }
}
