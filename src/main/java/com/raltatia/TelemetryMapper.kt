/*
 * Flattens one CoreResultItem into a fresh HashMap keyed by fixed upper-case column names, so each
 * nested section of the record becomes a group of prefixed keys such as SS_, PM_, SB_, WF_, DHCP_,
 * NC_, BT_, GSM_ and LTE_. convert first writes the top-level fields, then reads each nested
 * section into a local that may be null and writes that section's keys from it. The remaining
 * sections go to putFields overloads, each of which writes one section's keys into the same map.
 * Boolean flags are stored as 1 or 0, and a missing section or field turns into a null value
 * handed to MapUtils.put. The map built during one call is the only state involved; the mapper has
 * no fields and returns that map.
 */
package com.raltatia

import java.util.HashMap

/**
 * Flattens a CoreResultItem into a single string-keyed map, one key per field, with nested
 * sections flattened under prefixed names.
 */
class TelemetryMapper : Converter<CoreResultItem, Map<String, Any?>> {
    /**
     * Returns a HashMap. Callers must not rely on key order.
     */
    override fun convert(arg: CoreResultItem): Map<String, Any?> {
        val value = arg
        // A new map is built on every call and nothing survives between calls. Because HashMap.put
        // replaces any earlier value under the same key, every key written below must stay unique,
        // or the later write wins.
        val targetMap = HashMap<String, Any>()

        // These first top-level values go straight into the HashMap with its own put. Nullable
        // values further down go through MapUtils.put instead, and that helper decides what a null
        // leaves in the map.
        targetMap.put("_id", value.id)
        targetMap.put("TIME", value.time)
        targetMap.put("NAME", value.name)
        targetMap.put("ANDROID_SDK", value.androidSdk)
        // androidVersion is routed through MapUtils.put, unlike the plain put calls around it.
        MapUtils.put(targetMap, "ANDROID_VRS", value.androidVersion)
        targetMap.put("APP_VRS_CODE", value.appVersionCode)
        // CLIENT_VRS_CODE is filled from appVersionCode, so it carries the same number as
        // APP_VRS_CODE.
        targetMap.put("CLIENT_VRS_CODE", value.appVersionCode)
        targetMap.put("APP_VRS_CODE", value.appVersionCode)
        targetMap.put("DC_VRS_CODE", value.dcVersionCode)
        targetMap.put("DB_VRS_CODE", value.dbVersionCode)
        targetMap.put("REPORT_CONFIG_REVISION", value.reportConfigRevision)
        targetMap.put("REPORT_CONFIG_ID", value.reportConfigId)
        targetMap.put("CONFIG_HASH", value.configHash)
        targetMap.put("COHORT_ID", value.cohortId)
        targetMap.put("NETWORK_CONNECTION_TYPE", value.networkConnectionType)
        MapUtils.put(targetMap, "CELLS_INFO", value.cellsInfo)

        // Every key in this group receives null when dataSettings is null. A flag becomes 1 or 0
        // only when it is present. For example, dataEnabled true gives 1, false gives 0, and null
        // gives null, because let never runs on null. A stored 0 therefore means a known false,
        // not a missing value.
        val nullable = value.dataSettings
        MapUtils.put(targetMap, "DATA_ENABLED", nullable?.dataEnabled?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "PREFERRED_NETWORK_MODE", nullable?.preferredNetworkMode)
        // The `it == true` test runs on a value that is already non-null, so it gives the same 1/0
        // result as the plain if used elsewhere.
        MapUtils.put(targetMap, "ADAPTIVE_CONNECTIVITY_ENABLED",
            nullable?.adaptiveConnectivityEnabled?.let { if (it == true) 1 else 0 })

        // isManual and roaming are read inside a let on the whole section, so they come out null
        // only when serviceState itself is null. usingCarrierAggregation goes through its own ?.
        // and can be null even when the section is present.
        val nullableServiceState = value.serviceState
        MapUtils.put(targetMap, "SS_IS_MANUAL", nullableServiceState?.let { if (it.isManual) 1 else 0 })
        MapUtils.put(targetMap, "SS_OPERATOR_ALPHA_LNG", nullableServiceState?.operatorAlphaLong)
        MapUtils.put(targetMap, "SS_OPERATOR_NUM", nullableServiceState?.operatorNumeric)
        MapUtils.put(targetMap, "SS_ROAMING", nullableServiceState?.let { if (it.roaming) 1 else 0 })
        MapUtils.put(targetMap, "SS_STATE", nullableServiceState?.state)
        MapUtils.put(targetMap, "SS_IS_USING_CARRIER_AGGREGATION",
            nullableServiceState?.usingCarrierAggregation?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "SS_STRING_VALUE", nullableServiceState?.stringValue)
        // cellBandwidths and networkRegistrationInfo are handed over as they are, without being
        // flattened into further keys.
        MapUtils.put(targetMap, "SS_CELL_BANDWIDTHS", nullableServiceState?.cellBandwidths)
        MapUtils.put(targetMap, "SS_UPDATE_TIME", nullableServiceState?.updateTime)
        // NETWORK_REGISTRATION_INFO has no SS_ prefix, yet it is read from the service-state
        // section.
        MapUtils.put(targetMap, "NETWORK_REGISTRATION_INFO",
            nullableServiceState?.networkRegistrationInfo)

        // Permission values go in without the 1/0 mapping used for other flags, so each is stored
        // in whatever type the permission fields hold. A null permissions section gives null for
        // all four keys.
        val nullablePermissions = value.permissions
        MapUtils.put(targetMap, "PM_READ_PHONE_STATE", nullablePermissions?.readPhoneState)
        MapUtils.put(targetMap, "PM_ACCESS_FINE_LOCATION", nullablePermissions?.accessFineLocation)
        MapUtils.put(targetMap, "PM_ACCESS_COARSE_LOCATION", nullablePermissions?.accessCoarseLocation)
        MapUtils.put(targetMap, "PM_ACCESS_BACKGROUND_LOCATION",
            nullablePermissions?.accessBackgroundLocation)

        // Location fields are only written when both coordinates are known
        val nullableLocation = value.location
        // When either coordinate is null, none of the nine location keys is written at all, not
        // even altitude or provider. For example, latitude 51.5 with longitude null leaves no
        // ALTITUDE, LATITUDE or LOC_* entries in the map. The keys are absent, not null, which
        // differs from how the other sections behave.
        if (nullableLocation?.latitude != null && nullableLocation?.longitude != null) {
            MapUtils.put(targetMap, "ALTITUDE", nullableLocation?.altitude)
            MapUtils.put(targetMap, "LATITUDE", nullableLocation?.latitude)
            MapUtils.put(targetMap, "LONGITUDE", nullableLocation?.longitude)
            MapUtils.put(targetMap, "LOC_ACCURACY", nullableLocation?.accuracy)
            MapUtils.put(targetMap, "LOC_AGE", nullableLocation?.age)
            // The nested let still maps true to 1, false to 0 and null to null.
            MapUtils.put(targetMap, "LOC_MOCKING_ENABLED",
                nullableLocation?.mockingEnabled?.let { it?.let { if (it) 1 else 0 } })
            MapUtils.put(targetMap, "LOC_SPEED", nullableLocation?.speed)
            MapUtils.put(targetMap, "LOC_TIME", nullableLocation?.time)
            MapUtils.put(targetMap, "LOC_PROVIDER", nullableLocation?.provider)
        }

        val nullableLocationSettings = value.locationSettings
        // LOC_ENABLED is written only when the locationSettings section exists. Inside it, a null
        // locationEnabled is passed on as null.
        if (nullableLocationSettings != null) {
            MapUtils.put(targetMap, "LOC_ENABLED", nullableLocationSettings.locationEnabled?.let { if (it) 1 else 0 }
            )
        }

        // All SB_ keys receive null when subscription is null. The SB_IS_ flags are mapped to 1/0,
        // but dataRoaming, activeCount and the other values pass through unchanged.
        val nullableSubscription = value.subscription
        MapUtils.put(targetMap, "SB_ACTIVE_COUNT", nullableSubscription?.activeCount)
        MapUtils.put(targetMap, "SB_CARRIER_NAME", nullableSubscription?.carrierName)
        // SB_DATA_ROAMING does not use the 1/0 mapping; it is stored in the field's own type.
        MapUtils.put(targetMap, "SB_DATA_ROAMING", nullableSubscription?.dataRoaming)
        MapUtils.put(targetMap, "SB_DISPLAY_NAME", nullableSubscription?.displayName)
        MapUtils.put(targetMap, "SB_ID", nullableSubscription?.subscriptionId)
        MapUtils.put(targetMap, "SB_IS_DATA_SIM",
            nullableSubscription?.isDataSim?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "SB_IS_DEFAULT_SIM",
            nullableSubscription?.isDefaultSim?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "SB_IS_SMS_SIM",
            nullableSubscription?.isSmsSim?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "SB_IS_VOICE_SIM",
            nullableSubscription?.isVoiceSim?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "SB_MCCMNC_LIST", nullableSubscription?.mccMncList)
        MapUtils.put(targetMap, "SB_NETWORK_ID", nullableSubscription?.networkId)
        MapUtils.put(targetMap, "SB_SLOT_INDEX", nullableSubscription?.slotIndex)
        MapUtils.put(targetMap, "SB_CARD_ID", nullableSubscription?.cardId)
        MapUtils.put(targetMap, "SB_IS_EMBEDDED",
            nullableSubscription?.isEmbedded?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "SB_ACTIVE_DATA_ID", nullableSubscription?.activeDataId)

        // Telephony values are stored raw except the four flags, which become 1/0. NETWORK_ID and
        // NETWORK_NAME here are separate keys from SB_NETWORK_ID and WF_OPERATOR_NAME, so both
        // values are kept.
        val nullableTelephony = value.telephony
        MapUtils.put(targetMap, "CALL_STATE", nullableTelephony?.callState)
        MapUtils.put(targetMap, "DATA_ACTIVITY", nullableTelephony?.dataActivity)
        MapUtils.put(targetMap, "DATA_STATE", nullableTelephony?.dataState)
        MapUtils.put(targetMap, "IS_NETWORK_ROAMING", nullableTelephony?.isNetworkRoaming?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "CAPABILITY_SLICING_SUPPORTED",
            nullableTelephony?.capabilitySlicingSupported?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "NETWORK_ID", nullableTelephony?.networkId)
        MapUtils.put(targetMap, "NETWORK_ID_SIM", nullableTelephony?.networkIdSim)
        MapUtils.put(targetMap, "NETWORK_NAME", nullableTelephony?.networkName)
        MapUtils.put(targetMap, "NETWORK_NAME_SIM", nullableTelephony?.networkNameSim)
        // The raw network type numbers are stored under the _INT keys; no name lookup is done
        // here.
        MapUtils.put(targetMap, "NETWORK_TYPE_INT", nullableTelephony?.networkType)
        MapUtils.put(targetMap, "VOICE_NETWORK_TYPE_INT", nullableTelephony?.voiceNetworkType)
        MapUtils.put(targetMap, "ACTIVE_MODEM_COUNT", nullableTelephony?.activeModemCount)
        MapUtils.put(targetMap, "SUPPORTED_MODEM_COUNT", nullableTelephony?.supportedModemCount)
        MapUtils.put(targetMap, "IS_DATA_CAPABLE", nullableTelephony?.isDataCapable?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "IS_DATA_CONNECTION_ALLOWED",
            nullableTelephony?.isDataConnectionAllowed?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "DATA_DISABLED_REASONS", nullableTelephony?.dataDisabledReasons)

        // The three flags read through a nested let give the same 1/0/null result as
        // isForegroundProcess. Note that the foreground key is named FOREGROUND_APP_PROCESS,
        // without an IS_ prefix.
        val nullableAppStandbyInfo = value.appStandby
        MapUtils.put(targetMap, "IS_APP_INACTIVE",
            nullableAppStandbyInfo?.isAppInactive?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "FOREGROUND_APP_PROCESS",
            nullableAppStandbyInfo?.isForegroundProcess?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "IS_DEVICE_IDLE",
            nullableAppStandbyInfo?.isDeviceIdle?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "IS_POWER_SAVE_MODE",
            nullableAppStandbyInfo?.isPowerSaveMode?.let { it?.let { if (it) 1 else 0 } })
        // standbyBucket is stored as received, with no mapping.
        MapUtils.put(targetMap, "APP_STANDBY_BUCKET", nullableAppStandbyInfo?.standbyBucket)

        // experimental is handed to MapUtils.put without conversion.
        MapUtils.put(targetMap, "EXPERIMENTAL", value.experimental)

        // Every WF_ key, plus WIFI_ON, gets null when wifi is null. hiddenSsid, is80211mc,
        // isPasspoint and wifiOn become 1/0, and everything else passes through as it is.
        val nullableWifi = value.wifi
        MapUtils.put(targetMap, "WF_BSSID", nullableWifi?.bssid)
        // WF_FREQ holds frequency while WF_FQ further down holds scanFrequency. The two names are
        // close, but they are distinct keys from distinct fields.
        MapUtils.put(targetMap, "WF_FREQ", nullableWifi?.frequency)
        MapUtils.put(targetMap, "WF_SSID", nullableWifi?.ssid)
        MapUtils.put(targetMap, "WF_HIDDEN_SSID", nullableWifi?.hiddenSsid?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "WF_LINK_SPD", nullableWifi?.linkSpeed)
        MapUtils.put(targetMap, "WF_RSSI", nullableWifi?.rssi)
        MapUtils.put(targetMap, "WF_IP", nullableWifi?.ip)
        MapUtils.put(targetMap, "WF_SUPPLICANT_STATE", nullableWifi?.supplicantState)
        MapUtils.put(targetMap, "WF_CAPABILITIES", nullableWifi?.capabilities)
        MapUtils.put(targetMap, "WF_CENTER_FQ_0", nullableWifi?.centerFrequency0)
        MapUtils.put(targetMap, "WF_CENTER_FQ_1", nullableWifi?.centerFrequency1)
        MapUtils.put(targetMap, "WF_CHANNEL_WD", nullableWifi?.channelWidth)
        MapUtils.put(targetMap, "WF_FQ", nullableWifi?.scanFrequency)
        MapUtils.put(targetMap, "WF_80211MC", nullableWifi?.is80211mc?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "WF_PASSPOINT", nullableWifi?.isPasspoint?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "WF_LEVEL", nullableWifi?.level)
        MapUtils.put(targetMap, "WF_OPERATOR_NAME", nullableWifi?.operatorName)
        MapUtils.put(targetMap, "WF_VENUE_NAME", nullableWifi?.venueName)
        MapUtils.put(targetMap, "WF_SCAN_AGE", nullableWifi?.scanAge)
        MapUtils.put(targetMap, "WIFI_ON", nullableWifi?.wifiOn?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "WF_STANDARD", nullableWifi?.standard)
        MapUtils.put(targetMap, "WF_SUBSCRIPTION_ID", nullableWifi?.subscriptionId)

        // DHCP values pass through unchanged, and all seven keys get null when the dhcp section is
        // null.
        val nullableDhcp = value.dhcp
        MapUtils.put(targetMap, "DHCP_DNS1", nullableDhcp?.dns1)
        MapUtils.put(targetMap, "DHCP_DNS2", nullableDhcp?.dns2)
        MapUtils.put(targetMap, "DHCP_GATEWAY", nullableDhcp?.gateway)
        MapUtils.put(targetMap, "DHCP_IP", nullableDhcp?.ipAddress)
        MapUtils.put(targetMap, "DHCP_LEASE_DUR", nullableDhcp?.leaseDuration)
        MapUtils.put(targetMap, "DHCP_NETMASK", nullableDhcp?.netmask)
        MapUtils.put(targetMap, "DHCP_SERVER_ADDR", nullableDhcp?.serverAddress)

        // Each NC_IS_ flag becomes 1 for true, 0 for false and null when the flag or the whole
        // section is missing. The nested let and the `== true` forms used below give identical
        // results.
        val nullableNetCap = value.networkCapabilities
        MapUtils.put(targetMap, "NC_IS_CAPTIVE_PORTAL",
            nullableNetCap?.isCaptivePortal?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_CBS_AVAILABLE",
            nullableNetCap?.isCbsAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_DUN_AVAILABLE",
            nullableNetCap?.isDunAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_EIMS_AVAILABLE",
            nullableNetCap?.isEimsAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_FOREGROUND_APPS",
            nullableNetCap?.isForegroundApps?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_FOTA_AVAILABLE",
            nullableNetCap?.isFotaAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_IA_AVAILABLE", nullableNetCap?.isIaAvailable?.let { if (it == true) 1 else 0 }
        )
        MapUtils.put(targetMap, "NC_IS_IMS_AVAILABLE",
            nullableNetCap?.isImsAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_INTERNET_AVAILABLE",
            nullableNetCap?.isInternetAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_MMS_AVAILABLE",
            nullableNetCap?.isMmsAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_RCS_AVAILABLE",
            nullableNetCap?.isRcsAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_SUPL_AVAILABLE",
            nullableNetCap?.isSuplAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_WIFI_P2P_AVAILABLE",
            nullableNetCap?.isWifiP2pAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_XCAP_AVAILABLE",
            nullableNetCap?.isXcapAvailable?.let { it?.let { if (it) 1 else 0 } })
        MapUtils.put(targetMap, "NC_IS_NOT_CONGESTED",
            nullableNetCap?.isNotCongested?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_NOT_METERED",
            nullableNetCap?.isNotMetered?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_NOT_RESTRICTED",
            nullableNetCap?.isNotRestricted?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_NOT_ROAMING", nullableNetCap?.isNotRoaming?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_NOT_SUSPENDED",
            nullableNetCap?.isNotSuspended?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_NOT_VPN", nullableNetCap?.isNotVpn?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_TRUSTED", nullableNetCap?.isTrusted?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_VALIDATED",
            nullableNetCap?.isValidated?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_TRANSPORT_BLUETOOTH",
            nullableNetCap?.isTransportBluetooth?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_TRANSPORT_CELLULAR",
            nullableNetCap?.isTransportCellular?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_TRANSPORT_ETHERNET",
            nullableNetCap?.isTransportEthernet?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_TRANSPORT_LOWPAN",
            nullableNetCap?.isTransportLowpan?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_TRANSPORT_VPN",
            nullableNetCap?.isTransportVpn?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_TRANSPORT_WIFI",
            nullableNetCap?.isTransportWifi?.let { if (it == true) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_TRANSPORT_WIFI_AWARE",
            nullableNetCap?.isTransportWifiAware?.let { if (it == true) 1 else 0 })
        // The bandwidth figures are stored as received, with no unit conversion; the KBPS suffix
        // comes from the field names.
        MapUtils.put(targetMap, "NC_UPSTREAM_BANDWIDTH_KBPS", nullableNetCap?.upstreamBandwidthKbps)
        MapUtils.put(targetMap, "NC_DOWNSTREAM_BANDWIDTH_KBPS", nullableNetCap?.downstreamBandwidthKbps)

        // These two flags use the plain if form, so a true value gives 1 and a false value gives
        // 0.
        MapUtils.put(targetMap, "NC_IS_NETWORK_ENTERPRISE",
            nullableNetCap?.isNetworkEnterprise?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "NC_IS_CONNECTED_TO_HEAD_UNIT",
            nullableNetCap?.isConnectedToHeadUnit?.let { if (it) 1 else 0 })

        // level and scale are stored separately, and no percentage is computed here. For example,
        // level 45 with scale 100 is written as 45 and 100. Only present is turned into 1/0.
        val nullableBattery = value.battery
        MapUtils.put(targetMap, "BT_LEVEL", nullableBattery?.level)
        MapUtils.put(targetMap, "BT_SCALE", nullableBattery?.scale)
        MapUtils.put(targetMap, "BT_HEALTH", nullableBattery?.health)
        MapUtils.put(targetMap, "BT_PLUGGED", nullableBattery?.plugged)
        MapUtils.put(targetMap, "BT_STATUS", nullableBattery?.status)
        MapUtils.put(targetMap, "BT_TECH", nullableBattery?.technology)
        MapUtils.put(targetMap, "BT_TEMP", nullableBattery?.temperature)
        MapUtils.put(targetMap, "BT_VOLT", nullableBattery?.voltage)
        MapUtils.put(targetMap, "BT_PRESENT", nullableBattery?.present?.let { if (it) 1 else 0 })

        // Cell identity values use the GSM_ prefix and signal readings use CS_GSM_, so the two
        // kinds stay apart in the map.
        val nullableGsm = value.gsmCell
        MapUtils.put(targetMap, "GSM_CID", nullableGsm?.cid)
        MapUtils.put(targetMap, "GSM_LAC", nullableGsm?.lac)
        MapUtils.put(targetMap, "GSM_MCC", nullableGsm?.mcc)
        MapUtils.put(targetMap, "GSM_MNC", nullableGsm?.mnc)
        MapUtils.put(targetMap, "GSM_ARFCN", nullableGsm?.arfcn)
        MapUtils.put(targetMap, "GSM_BSIC", nullableGsm?.bsic)
        MapUtils.put(targetMap, "CS_GSM_ASU", nullableGsm?.asu)
        MapUtils.put(targetMap, "CS_GSM_DBM", nullableGsm?.dbm)
        MapUtils.put(targetMap, "CS_GSM_LEVEL", nullableGsm?.level)

        // CS_LTE_RSRQ and CS_LTE_RSSNR here are different keys from LTE_RSRQ and LTE_RSSNR, which
        // the LteSignalInfo overload writes. Both pairs end up in the map side by side.
        val nullableLte = value.lteCell
        MapUtils.put(targetMap, "LTE_CI", nullableLte?.ci)
        MapUtils.put(targetMap, "LTE_PCI", nullableLte?.pci)
        MapUtils.put(targetMap, "LTE_TAC", nullableLte?.tac)
        MapUtils.put(targetMap, "LTE_MCC", nullableLte?.mcc)
        MapUtils.put(targetMap, "LTE_MNC", nullableLte?.mnc)
        MapUtils.put(targetMap, "LTE_EARFCN", nullableLte?.earfcn)
        MapUtils.put(targetMap, "CS_LTE_ASU", nullableLte?.asu)
        MapUtils.put(targetMap, "CS_LTE_RSRQ", nullableLte?.rsrq)
        MapUtils.put(targetMap, "CS_LTE_RSSNR", nullableLte?.rssnr)
        MapUtils.put(targetMap, "CS_LTE_DBM", nullableLte?.dbm)
        MapUtils.put(targetMap, "CS_LTE_LEVEL", nullableLte?.level)
        MapUtils.put(targetMap, "CS_LTE_TIMING_ADVANCE", nullableLte?.timingAdvance)
        // connectionStatus is stored raw under LTE_CI_CONNECTION_STATUS.
        MapUtils.put(targetMap, "LTE_CI_CONNECTION_STATUS", nullableLte?.connectionStatus)

        // Each section is written by the putFields overload matching its type
        putFields(value.cdmaCell, targetMap)

        // The overload is picked at compile time from the declared type of each argument. Every
        // overload accepts null and still writes all of its keys, each with a null value.
        putFields(value.wcdmaCell, targetMap)

        // simCarrier() and the calls after it are invoked once each, in this order. Since no two
        // sections share a key, their order does not change the final map. If two sections ever
        // did share a key, the section written later would overwrite the earlier one.
        putFields(value.simCarrier(), targetMap)

        putFields(value.lteSignal(), targetMap)

        putFields(value.screenState(), targetMap)

        putFields(value.esim(), targetMap)

        putFields(value.signalStrength(), targetMap)

        putFields(value.displayInfo(), targetMap)

        putFields(value.physicalChannelConfig(), targetMap)

        putFields(value.publicIp(), targetMap)

        putFields(value.trafficDelta(), targetMap)
        // These two values come after the last section and are passed to MapUtils.put as returned.
        MapUtils.put(targetMap, "ELAPSED_REAL_TIME", value.elapsedRealTime())
        MapUtils.put(targetMap, "AUDIO_MODE", value.audioMode())

        // The HashMap is returned through the Map interface, so callers get this same instance
        // typed as Map.
        return targetMap
    }

    /**
     * Writes the DT_DELTA_ keys for the interval values and the DT_TOT_ keys for the totals, 25
     * keys in all, each split by direction and by wifi or cell. No subtraction or summing happens
     * here; each value passes through unchanged, and a null trafficDelta gives null for every key.
     */
    fun putFields(
        trafficDelta: DataTrafficDelta?,
        targetMap: HashMap<String, Any>
    ) {
        MapUtils.put(targetMap, "DT_DELTA_TX_BYTES_WIFI", trafficDelta?.txBytesWifi)
        MapUtils.put(targetMap, "DT_DELTA_RX_BYTES_WIFI", trafficDelta?.rxBytesWifi)
        MapUtils.put(targetMap, "DT_DELTA_TX_BYTES_CELL", trafficDelta?.txBytesCell)
        MapUtils.put(targetMap, "DT_DELTA_RX_BYTES_CELL", trafficDelta?.rxBytesCell)
        MapUtils.put(targetMap, "DT_DELTA_INTERVAL", trafficDelta?.interval)
        MapUtils.put(targetMap, "DT_DELTA_TX_DROPS_WIFI", trafficDelta?.txDropsWifi)
        MapUtils.put(targetMap, "DT_DELTA_TX_PACKETS_WIFI", trafficDelta?.txPacketsWifi)
        MapUtils.put(targetMap, "DT_DELTA_TX_DROPS_CELL", trafficDelta?.txDropsCell)
        MapUtils.put(targetMap, "DT_DELTA_TX_PACKETS_CELL", trafficDelta?.txPacketsCell)
        MapUtils.put(targetMap, "DT_DELTA_RX_DROPS_WIFI", trafficDelta?.rxDropsWifi)
        MapUtils.put(targetMap, "DT_DELTA_RX_PACKETS_WIFI", trafficDelta?.rxPacketsWifi)
        MapUtils.put(targetMap, "DT_DELTA_RX_DROPS_CELL", trafficDelta?.rxDropsCell)
        MapUtils.put(targetMap, "DT_DELTA_RX_PACKETS_CELL", trafficDelta?.rxPacketsCell)
        MapUtils.put(targetMap, "DT_TOT_TX_DROPS_WIFI", trafficDelta?.totalTxDropsWifi)
        MapUtils.put(targetMap, "DT_TOT_TX_PACKETS_WIFI", trafficDelta?.totalTxPacketsWifi)
        MapUtils.put(targetMap, "DT_TOT_TX_DROPS_CELL", trafficDelta?.totalTxDropsCell)
        MapUtils.put(targetMap, "DT_TOT_TX_PACKETS_CELL", trafficDelta?.totalTxPacketsCell)
        MapUtils.put(targetMap, "DT_TOT_RX_DROPS_WIFI", trafficDelta?.totalRxDropsWifi)
        MapUtils.put(targetMap, "DT_TOT_RX_PACKETS_WIFI", trafficDelta?.totalRxPacketsWifi)
        MapUtils.put(targetMap, "DT_TOT_RX_DROPS_CELL", trafficDelta?.totalRxDropsCell)
        MapUtils.put(targetMap, "DT_TOT_RX_PACKETS_CELL", trafficDelta?.totalRxPacketsCell)
        MapUtils.put(targetMap, "DT_TOT_RX_BYTES_CELL", trafficDelta?.totalRxBytesCell)
        MapUtils.put(targetMap, "DT_TOT_RX_BYTES_WIFI", trafficDelta?.totalRxBytesWifi)
        MapUtils.put(targetMap, "DT_TOT_TX_BYTES_CELL", trafficDelta?.totalTxBytesCell)
        MapUtils.put(targetMap, "DT_TOT_TX_BYTES_WIFI", trafficDelta?.totalTxBytesWifi)

    }

    /**
     * Writes the signal-strength keys, all null when ssi is null. CDMA_DBM and EVDO_DBM here
     * differ from the CS_CDMA_DBM and CS_EVDO_DBM keys written from CdmaCellInfo, so both sources
     * are kept.
     */
    fun putFields(
        ssi: SignalStrengthInfo?,
        targetMap: HashMap<String, Any>
    ) {
        MapUtils.put(targetMap, "GSM_SIGNAL_STRENGTH", ssi?.gsmSignalStrength)
        MapUtils.put(targetMap, "GSM_BIT_ERROR_RATE", ssi?.gsmBitErrorRate)
        MapUtils.put(targetMap, "CDMA_DBM", ssi?.cdmaDbm)
        MapUtils.put(targetMap, "CDMA_ECIO", ssi?.cdmaEcio)
        MapUtils.put(targetMap, "EVDO_DBM", ssi?.evdoDbm)
        MapUtils.put(targetMap, "EVDO_ECIO", ssi?.evdoEcio)
        MapUtils.put(targetMap, "EVDO_SNR", ssi?.evdoSnr)
        MapUtils.put(targetMap, "SIGNAL_STRENGTH_STRING", ssi?.signalStrengthString)
        MapUtils.put(targetMap, "SIGNAL_STRENGTH_TIME", ssi?.time)
    }

    /**
     * Stores the display network type and the override type as raw numbers, together with their
     * update time.
     */
    fun putFields(
        displayNetworkInfo: DisplayInfo?,
        targetMap: HashMap<String, Any>
    ) {
        MapUtils.put(targetMap, "DISPLAY_NETWORK_TYPE_INT", displayNetworkInfo?.networkType)
        MapUtils.put(targetMap, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT",
            displayNetworkInfo?.overrideNetworkType)
        MapUtils.put(targetMap, "DISPLAY_NETWORK_TYPE_UPDATE_TIME",
            displayNetworkInfo?.updateTime)
    }

    /**
     * The configuration is stored as a single string plus its timestamp; it is not parsed into
     * separate fields.
     */
    fun putFields(
        physicalChannelConfig: PhysicalChannelConfig?,
        targetMap: HashMap<String, Any>
    ) {
        MapUtils.put(targetMap, "PHYSICAL_CHANNEL_CONFIG_STRING", physicalChannelConfig?.configString)
        MapUtils.put(targetMap, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP",
            physicalChannelConfig?.timestamp)
    }

    /**
     * Only enabled is turned into 1/0. The OS version and card id pass through unchanged, and a
     * null esimInfo gives null for all three keys.
     */
    fun putFields(esimInfo: EsimInfo?, targetMap: HashMap<String, Any>) {
        MapUtils.put(targetMap, "IS_ESIM_ENABLED", esimInfo?.enabled?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "ESIM_OS_VERSION", esimInfo?.osVersion)
        MapUtils.put(targetMap, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esimInfo?.cardIdForDefaultEuicc)
    }

    /**
     * LAST_PUBLIC_IP holds the single current value, and LAST_PUBLIC_IPS holds the lastPublicIps
     * field under its own key.
     */
    fun putFields(publicIpInfo: PublicIpInfo?, targetMap: HashMap<String, Any>) {
        MapUtils.put(targetMap, "LAST_PUBLIC_IP", publicIpInfo?.publicIp)
        MapUtils.put(targetMap, "LAST_PUBLIC_IP_TIMESTAMP", publicIpInfo?.time)
        MapUtils.put(targetMap, "LAST_PUBLIC_IPS", publicIpInfo?.lastPublicIps)
    }

    /**
     * CDMA_LAT and CDMA_LNG are separate from the top-level LATITUDE and LONGITUDE. They are
     * written even when those are absent, because the both-coordinates rule in convert does not
     * apply here.
     */
    fun putFields(cdmaCellInfo: CdmaCellInfo?, targetMap: HashMap<String, Any>) {
        MapUtils.put(targetMap, "CDMA_BSID", cdmaCellInfo?.baseStationId)
        MapUtils.put(targetMap, "CDMA_SYS_ID", cdmaCellInfo?.systemId)
        MapUtils.put(targetMap, "CDMA_NET_ID", cdmaCellInfo?.networkId)
        MapUtils.put(targetMap, "CDMA_LAT", cdmaCellInfo?.latitude)
        MapUtils.put(targetMap, "CDMA_LNG", cdmaCellInfo?.longitude)
        MapUtils.put(targetMap, "CS_CDMA_ASU", cdmaCellInfo?.cdmaAsu)
        MapUtils.put(targetMap, "CS_CDMA_DBM", cdmaCellInfo?.cdmaDbm)
        MapUtils.put(targetMap, "CS_CDMA_ECIO", cdmaCellInfo?.cdmaEcio)
        MapUtils.put(targetMap, "CS_CDMA_LEVEL", cdmaCellInfo?.cdmaLevel)
        MapUtils.put(targetMap, "CS_EVDO_DBM", cdmaCellInfo?.evdoDbm)
        MapUtils.put(targetMap, "CS_EVDO_ECIO", cdmaCellInfo?.evdoEcio)
        MapUtils.put(targetMap, "CS_EVDO_LEVEL", cdmaCellInfo?.evdoLevel)
        MapUtils.put(targetMap, "CS_EVDO_SNR", cdmaCellInfo?.evdoSnr)
    }

    /**
     * Follows the same split as GSM and LTE: identity under WCDMA_ and signal under CS_WCDMA_,
     * with every key null when the section is null.
     */
    fun putFields(wcdmaCellInfo: WcdmaCellInfo?, targetMap: HashMap<String, Any>) {
        MapUtils.put(targetMap, "WCDMA_CID", wcdmaCellInfo?.cid)
        MapUtils.put(targetMap, "WCDMA_LAC", wcdmaCellInfo?.lac)
        MapUtils.put(targetMap, "WCDMA_MCC", wcdmaCellInfo?.mcc)
        MapUtils.put(targetMap, "WCDMA_MNC", wcdmaCellInfo?.mnc)
        MapUtils.put(targetMap, "WCDMA_PSC", wcdmaCellInfo?.psc)
        MapUtils.put(targetMap, "WCDMA_UARFCN", wcdmaCellInfo?.uarfcn)
        MapUtils.put(targetMap, "CS_WCDMA_ASU", wcdmaCellInfo?.asu)
        MapUtils.put(targetMap, "CS_WCDMA_DBM", wcdmaCellInfo?.dbm)
        MapUtils.put(targetMap, "CS_WCDMA_LEVEL", wcdmaCellInfo?.level)
    }

    /**
     * SIM_CARRIER_NAME is a different key from SB_CARRIER_NAME in the subscription group, so each
     * source keeps its own value.
     */
    fun putFields(simCarrierInfo: SimCarrierInfo?, targetMap: HashMap<String, Any>) {
        MapUtils.put(targetMap, "SIM_CARRIER_ID", simCarrierInfo?.carrierId)
        MapUtils.put(targetMap, "SIM_CARRIER_NAME", simCarrierInfo?.carrierName)
        MapUtils.put(targetMap, "SIM_SPECIFIC_CARRIER_ID", simCarrierInfo?.specificCarrierId)
        MapUtils.put(targetMap, "SIM_SPECIFIC_CARRIER_NAME", simCarrierInfo?.specificCarrierName)
    }

    /**
     * Writes LTE_RSRP, LTE_RSRQ, LTE_RSSNR and LTE_CQI, all null when lteSignalInfo is null. These
     * keys do not overlap the CS_LTE_ keys written from lteCell.
     */
    fun putFields(lteSignalInfo: LteSignalInfo?, targetMap: HashMap<String, Any>) {
        MapUtils.put(targetMap, "LTE_RSRP", lteSignalInfo?.rsrp)
        MapUtils.put(targetMap, "LTE_RSRQ", lteSignalInfo?.rsrq)
        MapUtils.put(targetMap, "LTE_RSSNR", lteSignalInfo?.rssnr)
        MapUtils.put(targetMap, "LTE_CQI", lteSignalInfo?.cqi)
    }

    /**
     * Both flags become 1 for true, 0 for false, and null when the flag or the whole screenState
     * is missing.
     */
    fun putFields(screenState: ScreenState?, targetMap: HashMap<String, Any>) {
        MapUtils.put(targetMap, "SCREEN_ON", screenState?.screenOn?.let { if (it) 1 else 0 })
        MapUtils.put(targetMap, "SCREEN_LOCKED", screenState?.screenLocked?.let { if (it) 1 else 0 })
    }
}
