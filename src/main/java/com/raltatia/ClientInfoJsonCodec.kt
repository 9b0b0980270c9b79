/*
 * Converts a DailyResult to and from a flat JSONObject. The base serializer handles the shared job
 * fields (id, task, type, endpoint, time), and this class adds the client and device fields under
 * upper-case keys. Each key that fromJson reads is written by toJson under the same name, so a
 * toJson output parses back through fromJson. Some field names differ from their keys, for example
 * sdkVersionCode is stored under DC_VRS_CODE.
 */
package com.raltatia

import org.json.JSONObject

class ClientInfoJsonCodec constructor() : JsonSerializer<DailyResult>() {

    override fun fromJson(input: JSONObject): DailyResult {
        val jsonObject: JSONObject = input
        // The base class builds a DailyResult from the shared job fields alone. Only those fields
        // are copied from it into the result built below.
        val jobResult = super.fromJson(input)
        // The get* reads from APP_VRS_CODE through NETWORK_ROAMING are required. org.json throws
        // JSONException when a key is absent or cannot be coerced to the requested type, so one
        // missing field fails the whole parse.
        val appVrsCode: Long = jsonObject.getLong("APP_VRS_CODE")
        val sdkVersionCode: String = jsonObject.getString("DC_VRS_CODE")
        val dbVrsCode: Int = jsonObject.getInt("DB_VRS_CODE")
        val androidVrsCode: String = jsonObject.getString("ANDROID_VRS")
        val androidSdk: Int = jsonObject.getInt("ANDROID_SDK")
        val clientVrsCode: Long = jsonObject.getLong("CLIENT_VRS_CODE")
        val cohortId: String = jsonObject.getString("COHORT_ID")
        val reportConfigRevision: Int = jsonObject.getInt("REPORT_CONFIG_REVISION")
        val reportConfigId: Int = jsonObject.getInt("REPORT_CONFIG_ID")
        val configHash: String = jsonObject.getString("CONFIG_HASH")
        val networkRoaming: Boolean = jsonObject.getBoolean("NETWORK_ROAMING")
        // The opt* reads from here on are lenient. An absent or unconvertible key gives the type's
        // default (0 for the permission and SDK ints, false for the booleans) instead of throwing,
        // so JSON written before these fields existed still parses.
        val hasReadPhoneState: Int = jsonObject.optInt("HAS_READ_PHONE_STATE")
        val hasCoarseLocation: Int = jsonObject.optInt("HAS_COARSE_LOCATION")
        val hasFineLocation: Int = jsonObject.optInt("HAS_FINE_LOCATION")
        val hasAccessBackgroundLocation: Int = jsonObject.optInt("HAS_ACCESS_BACKGROUND_LOCATION")
        // optString also falls back to a default rather than throwing when EXOPLAYER_VERSION is
        // missing.
        val exoplayerVersion: String = jsonObject.optString("EXOPLAYER_VERSION")
        val exoplayerDashAvailable: Boolean = jsonObject.optBoolean("EXOPLAYER_DASH_AVAILABLE")
        val exoplayerHlsAvailable: Boolean = jsonObject.optBoolean("EXOPLAYER_HLS_AVAILABLE")
        val kotlinVersion: String = jsonObject.optString("KOTLIN_VERSION")
        val androidMinSdk: Int = jsonObject.optInt("ANDROID_MIN_SDK")
        val appStandbyBucket: Int = jsonObject.optInt("APP_STANDBY_BUCKET")
        // Named arguments pair each value with its property. The argument order is therefore free,
        // and the parse order above has no effect on the result.
        return DailyResult(
            id = jobResult.id,
            taskId = jobResult.taskId,
            taskName = jobResult.taskName,
            jobType = jobResult.jobType,
            dataEndpoint = jobResult.dataEndpoint,
            timeOfResult = jobResult.timeOfResult,
            cohortId = cohortId,
            appVrsCode = appVrsCode,
            sdkVersionCode = sdkVersionCode,
            dbVrsCode = dbVrsCode,
            androidVrsCode = androidVrsCode,
            androidSdk = androidSdk,
            clientVrsCode = clientVrsCode,
            reportConfigRevision = reportConfigRevision,
            reportConfigId = reportConfigId,
            configHash = configHash,
            networkRoaming = networkRoaming,
            hasReadPhoneState = hasReadPhoneState,
            hasFineLocation = hasFineLocation,
            hasCoarseLocation = hasCoarseLocation,
            hasAccessBackgroundLocation = hasAccessBackgroundLocation,
            exoplayerVersion = exoplayerVersion,
            exoplayerDashAvailable = exoplayerDashAvailable,
            exoplayerHlsAvailable = exoplayerHlsAvailable,
            kotlinVersion = kotlinVersion,
            androidMinSdk = androidMinSdk,
            appStandbyBucket = appStandbyBucket
        )
    }

    override fun toJson(input: DailyResult): JSONObject {
        // super.toJson adds the shared job fields that super.fromJson reads back in fromJson.
        val jsonObject = super.toJson(input)
        // Each put maps one DailyResult property to the key that fromJson reads. Key order in the
        // output carries no meaning because JSONObject is unordered.
        jsonObject.put("COHORT_ID", input.cohortId)
        jsonObject.put("APP_VRS_CODE", input.appVrsCode)
        // sdkVersionCode is written under DC_VRS_CODE, matching the key that fromJson reads it
        // from.
        jsonObject.put("DC_VRS_CODE", input.sdkVersionCode)
        jsonObject.put("DB_VRS_CODE", input.dbVrsCode)
        jsonObject.put("ANDROID_VRS", input.androidVrsCode)
        jsonObject.put("ANDROID_SDK", input.androidSdk)
        jsonObject.put("CLIENT_VRS_CODE", input.clientVrsCode)
        jsonObject.put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        jsonObject.put("REPORT_CONFIG_ID", input.reportConfigId)
        jsonObject.put("CONFIG_HASH", input.configHash)
        jsonObject.put("NETWORK_ROAMING", input.networkRoaming)
        jsonObject.put("HAS_READ_PHONE_STATE", input.hasReadPhoneState)
        jsonObject.put("HAS_FINE_LOCATION", input.hasFineLocation)
        jsonObject.put("HAS_COARSE_LOCATION", input.hasCoarseLocation)
        jsonObject.put("HAS_ACCESS_BACKGROUND_LOCATION", input.hasAccessBackgroundLocation)
        jsonObject.put("EXOPLAYER_VERSION", input.exoplayerVersion)
        jsonObject.put("EXOPLAYER_DASH_AVAILABLE", input.exoplayerDashAvailable)
        jsonObject.put("EXOPLAYER_HLS_AVAILABLE", input.exoplayerHlsAvailable)
        jsonObject.put("KOTLIN_VERSION", input.kotlinVersion)
        jsonObject.put("ANDROID_MIN_SDK", input.androidMinSdk)
        jsonObject.put("APP_STANDBY_BUCKET", input.appStandbyBucket)
        return jsonObject
    }
}
