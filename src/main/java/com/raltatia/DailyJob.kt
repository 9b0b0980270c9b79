/*
 * Builds one DailyResult per run from the injected providers and hands it to the event sink. run
 * first lets the Job base start the task, then reads the task context for the cohort and config
 * identity and gathers every field in one constructor call. It marks the task complete and only
 * then emits the result. The flag helper turns permission answers into 1 or 0, and an unknown
 * standby bucket is sent as -1.
 */
package com.raltatia

import android.os.Build
import com.raltatia.sdk.data.job.JobType

/**
 * Once a day: reports the client's app, SDK, database and Android versions, the config identity,
 * the permissions it holds, roaming, standby bucket and the player libraries as a [DailyResult].
 */
class DailyJob(
    private val appVersionProvider: AppVersionProvider,
    private val deviceSdk: DeviceSdk,
    private val databaseVersion: Int,
    private val sdkVersion: String,
    private val dateTimeRepository: DateTimeRepository,
    private val telephonyFactory: TelephonyFactory,
    private val permissionChecker: PermissionsRepository,
    private val systemFeatureProvider: SystemFeatureProvider,
    private val processInfoProvider: ProcessInfoProvider,
    private val deviceStateSource: DeviceStateSource,
    jobIdFactory: JobIdFactory
) : Job(jobIdFactory) {

    /**
     * The DAILY enum name serves both as the job name and as the result's jobType, so the two
     * always match.
     */
    private val jobName = JobType.DAILY.name

    override fun getJobName() = jobName

    override fun run(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        // The base run is called before the task context and the job id are read below.
        super.run(taskId, taskName, dataEndpoint, isManualExecution)

        val config = getTaskContext()
        // Each run gets a new telephony instance from the factory to read roaming. A null standby
        // bucket becomes -1, so a device that reports no bucket uploads APP_STANDBY_BUCKET as -1.
        val result = DailyResult(
            id = getJobId(),
            taskId = taskId,
            taskName = taskName,
            jobType = jobName,
            dataEndpoint = dataEndpoint,
            timeOfResult = dateTimeRepository.currentTimeMillis(),
            cohortId = config.cohortId,
            appVrsCode = appVersionProvider.appVersionCode(),
            sdkVersionCode = sdkVersion,
            dbVrsCode = databaseVersion,
            androidVrsCode = Build.VERSION.RELEASE,
            androidSdk = deviceSdk.apiLevel,
            clientVrsCode = appVersionProvider.appVersionCode(),
            reportConfigRevision = config.metaId,
            reportConfigId = config.configId,
            configHash = config.configHash,
            networkRoaming = telephonyFactory.create().isNetworkRoaming(),
            hasReadPhoneState = flag(permissionChecker.hasReadPhoneStatePermission()),
            hasFineLocation = flag(permissionChecker.hasFineLocationPermission()),
            hasCoarseLocation = flag(permissionChecker.hasLocationPermission()),
            hasAccessBackgroundLocation = flag(permissionChecker.hasBackgroundPermission()),
            exoplayerVersion = systemFeatureProvider.exoPlayerVersion(),
            exoplayerDashAvailable = systemFeatureProvider.isExoPlayerDashAvailable(),
            exoplayerHlsAvailable = systemFeatureProvider.isExoPlayerHlsAvailable(),
            kotlinVersion = systemFeatureProvider.kotlinVersion(),
            androidMinSdk = processInfoProvider.minSdkVersion(),
            appStandbyBucket = deviceStateSource.standbyBucket ?: -1
        )
        // The task is completed before the result is emitted. With no event sink, the task still
        // completes but the result goes nowhere.
        super.completeTask(taskId, taskName)
        eventSink?.onJobResult(jobName, result)
    }

    /**
     * Only true counts as granted: true gives 1, and false or null (an unknown answer) give 0.
     */
    private fun flag(granted: Boolean?) = if (granted == true) 1 else 0
}
