/*
 * Turns a batch of job results into one JSON string with an "installation" object describing the
 * device and a "reports" array of result rows. buildInstallationInfo reads permissions,
 * task-scheduler config, telephony, location and Build fields at call time, packs them into a
 * DeviceInstallationInfo and hands it to the injected installation mapper. appendReports groups
 * the results by task ID, walks each task index by index through any multi-results, and converts
 * every result with the mapper chosen by its runtime type. The converted fields are merged into
 * one key-sorted row per index. convert builds the installation object before it builds the
 * reports.
 */
package com.raltatia

import android.os.Build
import android.telephony.TelephonyManager
import com.raltatia.VideoJob.VideoSpeedResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each result type has its own injected converter to a flat field map, and deviceServices is the
 * only source for the installation data. A result whose type matches no converter contributes only
 * its NAME field.
 */
class SendJobResultDataMapper(
    private val speedResultMapper: Converter<SpeedResult, Map<String, Any?>>,
    private val downloadSpeedResultMapper: Converter<DownloadSpeedResult, Map<String, Any?>>,
    private val uploadSpeedResultMapper: Converter<UploadResult, Map<String, Any?>>,
    private val latencySpeedResultMapper: Converter<LatencyResult, Map<String, Any?>>,
    private val videoSpeedResultMapper: Converter<VideoSpeedResult, Map<String, Any?>>,
    private val coreResultItemMapper: Converter<CoreResultItem, Map<String, Any?>>,
    private val dailyResultMapper: Converter<DailyResult, Map<String, Any?>>,
    private val udpResultMapper: Converter<UdpResult, Map<String, Any?>>,
    private val publicIpResultUploadMapper: Converter<PublicIpResult, Map<String, Any?>>,
    private val deviceInstallationInfoMapper: Converter<DeviceInstallationInfo, JSONObject>,
    private val deviceServices: DeviceServices,
    private val reflectionResultUploadMapper: Converter<ReflectionResult, Map<String, Any?>>,
    private val tracerouteResultUploadMapper: Converter<TracerouteResult, Map<String, Any?>>,
    private val udpPlusResultUploadMapper: Converter<UdpPlusResult, Map<String, Any?>>
) : Converter<List<JobResult>, String> {

    /**
     * Nothing is cached, so each call reflects the permissions, location and configuration as they
     * are at that moment.
     */
    private fun buildInstallationInfo(): JSONObject {
        val permissionsRepository = deviceServices.permissionChecker

        val locationPermissions =
            deviceServices.permissionChecker.locationPermissionGranted()
        val phoneStatePermission =
            permissionsRepository.phoneStatePermissionGranted()
        val readContacts = permissionsRepository.readContactsPermissionGranted()
        val notificationPermission = permissionsRepository.notificationPermissionGranted()

        // Each flag is true when any task item config carries exactly that name; the comparison is
        // case-sensitive.
        val coreConfig = deviceServices.configRepository.taskSchedulerConfig.taskItemConfigs.any { it.name == "core" }
        val speedConfig = deviceServices.configRepository.taskSchedulerConfig.taskItemConfigs.any { it.name == "speeds" }
        val speedWifiConfig = deviceServices.configRepository.taskSchedulerConfig.taskItemConfigs.any { it.name == "speeds_wifi" }

        val phoneType = deviceServices.telephony.cellConfig.getNetworkTypeLabel(deviceServices.sdkVersion)
        // Both coordinates stay null unless getLocation() reports a valid fix.
        val latitude = if (deviceServices.locationRepository.getLocation().isValid()) deviceServices.locationRepository.getLocation().latitude else null
        val longitude = if (deviceServices.locationRepository.getLocation().isValid()) deviceServices.locationRepository.getLocation().longitude else null

        val deviceAlgo = Build.MODEL
        val deviceManufacturer = Build.MANUFACTURER
        // Null when there is no telephony manager or when isAtLeastQ() is false; the same gate
        // applies to typeAllocationCode below.
        val deviceSerial =
            deviceServices.telephony.telephonyManager?.takeIf { deviceServices.telephony.deviceSdk.isAtLeastQ() }?.manufacturerCode
        val imei = deviceServices.parentApplication.appVersionCode().toString()
        // A null manager gives "Unknown". A phone-type integer outside the four listed constants
        // falls back to its decimal string, for example "4".
        val phoneTypesReadable = when (deviceServices.telephony.telephonyManager?.phoneType) {
            TelephonyManager.PHONE_TYPE_NONE -> "None"
            TelephonyManager.PHONE_TYPE_GSM -> "GSM"
            TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
            TelephonyManager.PHONE_TYPE_SIP -> "SIP"
            null -> "Unknown"
            else -> deviceServices.telephony.telephonyManager?.phoneType.toString()
        }

        val networkOperator = deviceServices.telephony.getNetworkOperator()
        val simOperator = deviceServices.telephony.getSimOperator()
        val systemTime = System.currentTimeMillis().toString()
        // An absent apiSecret yields an empty string rather than null.
        val apiToken = deviceServices.secureInfoRepository.apiSecret?.clientId ?: ""
        val installationId = deviceServices.installationInfoRepository.get()
        val deviceModelName =
            deviceServices.telephony.telephonyManager?.takeIf { deviceServices.telephony.deviceSdk.isAtLeastQ() }?.typeAllocationCode
        // Takes the repeat period of the first task config whose jobs include "SEND_RESULTS". If
        // none matches, the safe call gives null, and calling toString on that null produces the
        // text "null" rather than a missing value.
        val defaultSettingsUpdateInterval = deviceServices.configRepository.taskSchedulerConfig.taskItemConfigs
            .firstOrNull { "SEND_RESULTS" in it.jobs }?.let { ScheduleInputMapper().convert(it.schedule).repeatPeriodInMillis }.toString()
        val packageName = deviceServices.parentApplication.packageName
        val installationTime = deviceServices.parentApplication.installTime().toString()
        val playServicesVersionCode = deviceServices.parentApplication.playServicesVersionCode.toInt()
        val networkOperatorName =
            deviceServices.telephony.telephonyManager?.networkOperatorName
        val subscriptionId = deviceServices.telephony.subscriptionId
        // -1 is the marker for an SDK below M or a missing telephony manager.
        val numberSIMSlots = if (deviceServices.telephony.deviceSdk.isAtLeastM() && deviceServices.telephony.telephonyManager != null) {
            deviceServices.telephony.telephonyManager?.phoneCount ?: -1
        } else -1

        // The SOC and SKU fields are only read when isAtLeastS() is true; on older devices they
        // are null. TAGS below is read on every version.
        val socManufacturer = if (deviceServices.telephony.deviceSdk.isAtLeastS())
            android.os.Build.SOC_MANUFACTURER
        else null

        val socModel = if (deviceServices.telephony.deviceSdk.isAtLeastS())
            android.os.Build.SOC_MODEL
        else null

        val sku = if (deviceServices.telephony.deviceSdk.isAtLeastS())
            android.os.Build.SKU
        else null

        val odmSku = if (deviceServices.telephony.deviceSdk.isAtLeastS())
            android.os.Build.ODM_SKU
        else null

        val tags = android.os.Build.TAGS


        val deviceInstallationInfo = DeviceInstallationInfo(
            deviceAlgo = deviceAlgo,
            deviceManufacturer = deviceManufacturer,
            deviceSerial = deviceSerial,
            imei = imei,
            phoneType = phoneTypesReadable,
            networkOperator = networkOperator,
            simOperator = simOperator,
            systemTime = systemTime,
            apiToken = apiToken,
            installationId = installationId,
            deviceModelName = deviceModelName,
            defaultReportingRate = defaultSettingsUpdateInterval,
            packageName = packageName,
            installationTime = installationTime,
            locationPermission = locationPermissions,
            phoneStatePermission = phoneStatePermission,
            readContactsPermission = readContacts,
            notificationPermission = notificationPermission,
            coreFeatureFlag = coreConfig,
            speedtestFeatureFlag = speedConfig,
            speedtestWifiFeatureFlag = speedWifiConfig,
            phoneTypeFeatureFlag = phoneType,
            playServicesVersionCode = playServicesVersionCode,
            latitude = latitude,
            longitude = longitude,
            networkOperatorName = networkOperatorName,
            subscriptionId = subscriptionId,
            numberSimSlots = numberSIMSlots,
            4,
            socManufacturer = socManufacturer,
            socModel = socModel,
            sku = sku,
            odmSku = odmSku,
            tags = tags
        )

        // The mapper decides the final JSON shape; this method only gathers the values.
        return deviceInstallationInfoMapper.convert(deviceInstallationInfo)
    }

    override fun convert(input: List<JobResult>): String {
        return JSONObject().apply {
            // An exception reaches the caller, so no partial body is sent and the results stay
            // stored.
            put("installation", buildInstallationInfo())
            // appendReports fills this array in place before it is attached under "reports".
            val reportsArray = JSONArray()
            appendReports(reportsArray, input)
            put("reports", reportsArray)
        }.toString()
    }

    /**
     * Holds one merged row. When appendReports builds a row, it passes a LinkedHashMap, so the
     * sorted key order survives into the JSONObject built from it.
     */
    class ReportRow(
        val data: HashMap<String, Any> = HashMap()
    )

    /**
     * Each task's results are merged column-wise. Row i of a task combines element i of every
     * multi-result that has one with every single result.
     */
    fun appendReports(reports: JSONArray, jobResults: List<JobResult>) {
        // Group the results by task; each task yields one merged row per result index
        val taskResultMap = HashMap<Long, ArrayList<JobResult>>()
        /**
         * Within each task, results keep their input order, and that order decides which value
         * wins when results share a key.
         */
        jobResults.forEach { jobResult ->
            val listJobResults = taskResultMap[jobResult.taskId] ?: ArrayList()
            listJobResults.add(jobResult)
            taskResultMap[jobResult.taskId] = listJobResults
        }

        /**
         * Keyed by task ID in a HashMap, so tasks appear in the output in hash iteration order,
         * not in input order. Rows within a task follow result index.
         */
        val scheduledTaskMap = HashMap<Long, ArrayList<ReportRow>>()
        /**
         * The row count is the largest multi-result size in the task, with a plain result counting
         * as 1. Example: a multi-result with 3 entries plus one plain result gives 3 rows, and
         * each row carries the plain result's fields.
         */
        taskResultMap.keys.forEach { index ->
            val maxResultCount = taskResultMap[index]?.let { jobResultList ->
                jobResultList.maxOfOrNull { result ->
                    when (result) {
                        is MultiResultItem -> result.results.size
                        else -> 1
                    }
                }
            } ?: 0

            for (i in 0..<maxResultCount) {
                val dataMap = HashMap<String, Any?>()
                // A multi-result with no element at index i is skipped for that row only;
                // return@forEach moves on to the next result in the task.
                taskResultMap[index]?.let { jobResultList ->
                    jobResultList.forEach { jobResult ->
                        val results = when (jobResult) {
                            is MultiResultItem -> jobResult.results.getOrNull(i) ?: return@forEach
                            else -> jobResult
                        }
                        // The first matching branch wins, so a result that is an instance of more
                        // than one listed type is converted only by the earlier mapper.
                        val resultMap = when (results) {
                            is CoreResultItem -> coreResultItemMapper.convert(results)
                            is SpeedResult -> speedResultMapper.convert(results)
                            is DailyResult -> dailyResultMapper.convert(results)
                            is UdpResult -> udpResultMapper.convert(results)
                            is LatencyResult -> latencySpeedResultMapper.convert(results)
                            is DownloadSpeedResult -> downloadSpeedResultMapper.convert(results)
                            is UploadResult -> uploadSpeedResultMapper.convert(results)
                            is VideoSpeedResult -> videoSpeedResultMapper.convert(results)
                            is PublicIpResult -> publicIpResultUploadMapper.convert(results)
                            is ReflectionResult -> reflectionResultUploadMapper.convert(results)
                            is TracerouteResult -> tracerouteResultUploadMapper.convert(results)
                            is UdpPlusResult -> udpPlusResultUploadMapper.convert(results)
                            else -> emptyMap()
                        }

                        // Keys that repeat across results in the same task are overwritten by the
                        // later result. NAME therefore ends up with the task name of the last
                        // result that contributed to the row.
                        dataMap.putAll(resultMap)
                        val name = results.taskName
                        dataMap["NAME"] = name
                    }
                }
                // The row list is created once per task; later indexes append to the same list.
                scheduledTaskMap.putIfAbsent(index, ArrayList<ReportRow>())
                // Fields are written in sorted key order
                val sortedDataMap = LinkedHashMap<String, Any>()
                dataMap.keys.toList().sorted().forEach { key ->
                    MapUtils.put(sortedDataMap, key, dataMap[key])
                }
                val row = ReportRow(
                    data = sortedDataMap
                )
                scheduledTaskMap[index]?.add(row)
            }
        }

        /**
         * Rows from all tasks are flattened into one array. appendReports adds no task ID of its
         * own, only NAME, so any grouping information must come from the mapped fields.
         */
        scheduledTaskMap.keys.forEach { index ->
            scheduledTaskMap[index]?.let { rows ->
                rows.forEach { row ->

                    reports.put(JSONObject(row.data.toMap()))
                }
            }
        }
    }
}
