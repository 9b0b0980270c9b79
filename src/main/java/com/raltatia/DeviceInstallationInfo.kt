/*
 * Holds the device and installation facts as a plain data class and converts them to the upload
 * JSON with DeviceInstallationInfoMapper. Nullable fields are written with putOpt, which adds
 * nothing for a null value, so absent facts are left out rather than sent as null. Non-null fields
 * always appear. The mapper builds a new JSONObject on each call and keeps no state.
 */
package com.raltatia

import org.json.JSONObject

/** The device and installation facts sent with every batch of results. */
data class DeviceInstallationInfo(
    val deviceAlgo: String?,
    val deviceManufacturer: String?,
    val deviceSerial: String?,
    val imei: String,
    val phoneType: String,
    val networkOperator: String?,
    val simOperator: String?,
    val systemTime: String,
    val apiToken: String,
    val installationId: String?,
    val deviceModelName: String?,
    val defaultReportingRate: String,
    val packageName: String,
    val installationTime: String,
    val locationPermission: Boolean,
    val phoneStatePermission: Boolean,
    val readContactsPermission: Boolean,
    val notificationPermission: Boolean,
    val coreFeatureFlag: Boolean,
    val speedtestFeatureFlag: Boolean,
    val speedtestWifiFeatureFlag: Boolean,
    val phoneTypeFeatureFlag: String,
    val playServicesVersionCode: Int,
    val latitude: Double?,
    val longitude: Double?,
    val networkOperatorName: String?,
    val subscriptionId: Int,
    val numberSimSlots: Int,
    val reportVersion: Int,
    val socManufacturer: String?,
    val socModel: String?,
    val sku: String?,
    val odmSku: String?,
    val tags: String?
)

/**
 * Maps each field to one fixed upper-case key. The keys are upload names and do not follow the
 * property names, so a key change must match what the receiver expects.
 */
class DeviceInstallationInfoMapper : Converter<DeviceInstallationInfo, JSONObject> {
    /**
     * Each put returns the same JSONObject, so the calls chain into one object. With latitude null
     * and tags "a", there is no LATITUDE key and TAGS is "a". A NaN or infinite latitude or
     * longitude makes JSONObject throw JSONException, which convert does not catch.
     */
    override fun convert(input: DeviceInstallationInfo): JSONObject = with(input) {
        JSONObject()
            .putOpt("DEVICE_MODEL", deviceAlgo)
            .putOpt("DEVICE_MANUFACTURER", deviceManufacturer)
            .putOpt("DEVICE_SERIAL", deviceSerial)
            .put("APP_VRS_CODE", imei)
            .put("PHONE_TYPE", phoneType)
            .putOpt("NETWORK_OPERATOR", networkOperator)
            .putOpt("SIM_OPERATOR", simOperator)
            .put("SYSTEM_TIME", systemTime)
            .put("API_TOKEN", apiToken)
            .putOpt("INSTALLATION_ID", installationId)
            .putOpt("DEVICE_MODEL_NAME", deviceModelName)
            .put("DEFAULT_REPORTING_RATE", defaultReportingRate)
            .put("PACKAGE_NAME", packageName)
            .put("INSTALLATION_TIME", installationTime)
            .put("LOCATION_PERMISSION", locationPermission)
            .put("PHONE_STATE_PERMISSION", phoneStatePermission)
            .put("READ_CONTACTS_PERMISSION", readContactsPermission)
            .put("NOTIFICATION_PERMISSION", notificationPermission)
            .put("CORE_ENABLED", coreFeatureFlag)
            .put("SPEEDTEST_ENABLED", speedtestFeatureFlag)
            .put("SPEEDTEST_WIFI_ENABLED", speedtestWifiFeatureFlag)
            .put("PHONE_TYPE_LABEL", phoneTypeFeatureFlag)
            .put("PLAY_SERVICES_VERSION_CODE", playServicesVersionCode)
            .putOpt("LATITUDE", latitude)
            .putOpt("LONGITUDE", longitude)
            .putOpt("NETWORK_OPERATOR_NAME", networkOperatorName)
            .put("SUBSCRIPTION_ID", subscriptionId)
            .put("SIM_SLOTS", numberSimSlots)
            .put("REPORT_VERSION", reportVersion)
            .putOpt("SOC_MANUFACTURER", socManufacturer)
            .putOpt("SOC_MODEL", socModel)
            .putOpt("SKU", sku)
            .putOpt("ODM_SKU", odmSku)
            .putOpt("TAGS", tags)
    }
}
