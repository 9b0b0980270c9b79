/*
 * Converts stored CORE snapshots to and from JSON. Writing is left to CoreResultItem.toJson, so
 * the keys are TelemetryMapper's. fromJson reads the same keys back and passes them by position to
 * the CoreResultItem constructor, rebuilding each section through small readers for strings, ints,
 * longs, 1/0 booleans and plain booleans. Keys read with getLong, getInt, getString or getDouble
 * must be present and usable, or org.json throws JSONException.
 */
package com.raltatia

import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject

/**
 * A stored CORE snapshot (one item of CoreResultsMapper): written as TelemetryMapper flattens it,
 * read back into its sections from those keys. Booleans come back from their 1/0 encoding; a
 * section whose values were all null comes back with null values.
 */
class CoreResultItemSerializer : JsonSerializer<CoreResultItem>() {
    /**
     * Delegating to the item keeps the stored form and the uploaded form on the same
     * TelemetryMapper keys.
     */
    override fun toJson(input: CoreResultItem): JSONObject = input.toJson()

    /**
     * Some keys feed two parameters: NAME fills both taskName and name, and TIME fills both
     * timeOfResult and time. jobType is always the CORE name, whatever the object holds. _id,
     * NETWORK_CONNECTION_TYPE and ELAPSED_REAL_TIME are required. task_id and data_endpoint go
     * through optLong and optString, so they fall back to those defaults instead of throwing. The
     * call is positional and neighbouring parameters often share a type, so adding or reordering a
     * parameter without changing it shifts values with no compile error.
     */
    override fun fromJson(input: JSONObject): CoreResultItem = with(input) {
        // Only three sections can come back null: ServiceStateInfo when SS_IS_MANUAL is null,
        // LocationInfo when LATITUDE is, and LocationSettings when LOC_ENABLED is. Every other
        // section is always built. Once SS_IS_MANUAL is present, SS_ROAMING, SS_STATE and
        // SS_STRING_VALUE must be too, because !!, getInt and getString throw otherwise. LONGITUDE
        // must likewise accompany LATITUDE. LocationSettings gets false for its last two arguments
        // and PublicIpInfo null for its third and fourth, as no key holds them. Through b, a
        // stored 1 reads true, 0 or 2 read false, and a null from optIntOrNull stays null.
        CoreResultItem(
            getLong("_id"), optLong("task_id"), getString("NAME"), JobType.CORE.name, optString("data_endpoint"),
            getLong("TIME"), getLong("TIME"), getString("NAME"), getInt("ANDROID_SDK"), s("ANDROID_VRS"),
            getLong("APP_VRS_CODE"), getString("DC_VRS_CODE"), getInt("DB_VRS_CODE"), getInt("REPORT_CONFIG_REVISION"),
            getInt("REPORT_CONFIG_ID"), getString("CONFIG_HASH"), getString("COHORT_ID"), getInt("NETWORK_CONNECTION_TYPE"),
            s("CELLS_INFO"),
            DataSettingsInfo(b("DATA_ENABLED"), i("PREFERRED_NETWORK_MODE"), b("ADAPTIVE_CONNECTIVITY_ENABLED")),
            if (isNull("SS_IS_MANUAL")) null else ServiceStateInfo(
                b("SS_IS_MANUAL")!!, s("SS_OPERATOR_ALPHA_LNG"), s("SS_OPERATOR_NUM"), b("SS_ROAMING")!!, getInt("SS_STATE"),
                b("SS_IS_USING_CARRIER_AGGREGATION"), getString("SS_STRING_VALUE"), s("SS_CELL_BANDWIDTHS"),
                l("SS_UPDATE_TIME"), s("NETWORK_REGISTRATION_INFO")
            ),
            PermissionsInfo(flag("PM_READ_PHONE_STATE"), flag("PM_ACCESS_FINE_LOCATION"), flag("PM_ACCESS_COARSE_LOCATION"),
                flag("PM_ACCESS_BACKGROUND_LOCATION")),
            if (isNull("LATITUDE")) null else LocationInfo(
                getDouble("LATITUDE"), getDouble("LONGITUDE"), if (isNull("ALTITUDE")) null else getDouble("ALTITUDE"),
                optFloatOrNull("LOC_ACCURACY"), l("LOC_AGE"), b("LOC_MOCKING_ENABLED"), optFloatOrNull("LOC_SPEED"),
                l("LOC_TIME"), s("LOC_PROVIDER")
            ),
            if (isNull("LOC_ENABLED")) null else LocationSettings(b("LOC_ENABLED")!!, false, false),
            SubscriptionDetails(i("SB_ACTIVE_COUNT"), s("SB_CARRIER_NAME"), i("SB_DATA_ROAMING"), s("SB_DISPLAY_NAME"),
                i("SB_ID"), b("SB_IS_DATA_SIM"), b("SB_IS_DEFAULT_SIM"), b("SB_IS_SMS_SIM"), b("SB_IS_VOICE_SIM"),
                s("SB_MCCMNC_LIST"), s("SB_NETWORK_ID"), i("SB_SLOT_INDEX"), i("SB_CARD_ID"), b("SB_IS_EMBEDDED"),
                i("SB_ACTIVE_DATA_ID")),
            TelephonyDetails(i("CALL_STATE"), i("DATA_ACTIVITY"), i("DATA_STATE"), b("IS_NETWORK_ROAMING"),
                b("CAPABILITY_SLICING_SUPPORTED"), s("NETWORK_ID"), s("NETWORK_ID_SIM"), s("NETWORK_NAME"),
                s("NETWORK_NAME_SIM"), i("NETWORK_TYPE_INT"), i("VOICE_NETWORK_TYPE_INT"), i("ACTIVE_MODEM_COUNT"),
                i("SUPPORTED_MODEM_COUNT"), b("IS_DATA_CAPABLE"), b("IS_DATA_CONNECTION_ALLOWED"), s("DATA_DISABLED_REASONS")),
            AppStandbyInfo(b("IS_APP_INACTIVE"), b("FOREGROUND_APP_PROCESS"), b("IS_DEVICE_IDLE"), b("IS_POWER_SAVE_MODE"),
                i("APP_STANDBY_BUCKET")),
            s("EXPERIMENTAL"),
            WifiDetails(s("WF_BSSID"), i("WF_FREQ"), s("WF_SSID"), b("WF_HIDDEN_SSID"), i("WF_LINK_SPD"), i("WF_RSSI"),
                i("WF_IP"), s("WF_SUPPLICANT_STATE"), s("WF_CAPABILITIES"), i("WF_CENTER_FQ_0"), i("WF_CENTER_FQ_1"),
                i("WF_CHANNEL_WD"), i("WF_FQ"), b("WF_80211MC"), b("WF_PASSPOINT"), i("WF_LEVEL"), s("WF_OPERATOR_NAME"),
                s("WF_VENUE_NAME"), l("WF_SCAN_AGE"), b("WIFI_ON"), i("WF_STANDARD"), i("WF_SUBSCRIPTION_ID")),
            DhcpDetails(i("DHCP_DNS1"), i("DHCP_DNS2"), i("DHCP_GATEWAY"), i("DHCP_IP"), i("DHCP_LEASE_DUR"),
                i("DHCP_NETMASK"), i("DHCP_SERVER_ADDR")),
            NetworkCapabilitiesInfo(b("NC_IS_CAPTIVE_PORTAL"), b("NC_IS_CBS_AVAILABLE"), b("NC_IS_DUN_AVAILABLE"),
                b("NC_IS_EIMS_AVAILABLE"), b("NC_IS_FOREGROUND_APPS"), b("NC_IS_FOTA_AVAILABLE"), b("NC_IS_IA_AVAILABLE"),
                b("NC_IS_IMS_AVAILABLE"), b("NC_IS_INTERNET_AVAILABLE"), b("NC_IS_MMS_AVAILABLE"), b("NC_IS_RCS_AVAILABLE"),
                b("NC_IS_SUPL_AVAILABLE"), b("NC_IS_WIFI_P2P_AVAILABLE"), b("NC_IS_XCAP_AVAILABLE"), b("NC_IS_NOT_CONGESTED"),
                b("NC_IS_NOT_METERED"), b("NC_IS_NOT_RESTRICTED"), b("NC_IS_NOT_ROAMING"), b("NC_IS_NOT_SUSPENDED"),
                b("NC_IS_NOT_VPN"), b("NC_IS_TRUSTED"), b("NC_IS_VALIDATED"), b("NC_IS_TRANSPORT_BLUETOOTH"),
                b("NC_IS_TRANSPORT_CELLULAR"), b("NC_IS_TRANSPORT_ETHERNET"), b("NC_IS_TRANSPORT_LOWPAN"),
                b("NC_IS_TRANSPORT_VPN"), b("NC_IS_TRANSPORT_WIFI"), b("NC_IS_TRANSPORT_WIFI_AWARE"),
                i("NC_UPSTREAM_BANDWIDTH_KBPS"), i("NC_DOWNSTREAM_BANDWIDTH_KBPS"), b("NC_IS_NETWORK_ENTERPRISE"),
                b("NC_IS_CONNECTED_TO_HEAD_UNIT")),
            BatteryDetails(i("BT_LEVEL"), i("BT_SCALE"), i("BT_HEALTH"), i("BT_PLUGGED"), i("BT_STATUS"), s("BT_TECH"),
                i("BT_TEMP"), i("BT_VOLT"), b("BT_PRESENT")),
            GsmCellDetails(i("GSM_CID"), i("GSM_LAC"), s("GSM_MCC"), s("GSM_MNC"), i("GSM_ARFCN"), i("GSM_BSIC"),
                i("CS_GSM_ASU"), i("CS_GSM_DBM"), i("CS_GSM_LEVEL")),
            LteCellDetails(i("LTE_CI"), i("LTE_PCI"), i("LTE_TAC"), s("LTE_MCC"), s("LTE_MNC"), i("LTE_EARFCN"),
                i("CS_LTE_ASU"), i("CS_LTE_RSRQ"), i("CS_LTE_RSSNR"), i("CS_LTE_DBM"), i("CS_LTE_LEVEL"),
                i("CS_LTE_TIMING_ADVANCE"), i("LTE_CI_CONNECTION_STATUS")),
            CdmaCellInfo(i("CDMA_BSID"), i("CDMA_SYS_ID"), i("CDMA_NET_ID"), i("CDMA_LAT"), i("CDMA_LNG"), i("CS_CDMA_ASU"),
                i("CS_CDMA_DBM"), i("CS_CDMA_ECIO"), i("CS_CDMA_LEVEL"), i("CS_EVDO_DBM"), i("CS_EVDO_ECIO"),
                i("CS_EVDO_LEVEL"), i("CS_EVDO_SNR")),
            WcdmaCellInfo(i("WCDMA_CID"), i("WCDMA_LAC"), s("WCDMA_MCC"), s("WCDMA_MNC"), i("WCDMA_PSC"), i("WCDMA_UARFCN"),
                i("CS_WCDMA_ASU"), i("CS_WCDMA_DBM"), i("CS_WCDMA_LEVEL")),
            SimCarrierInfo(i("SIM_CARRIER_ID"), s("SIM_CARRIER_NAME"), i("SIM_SPECIFIC_CARRIER_ID"), s("SIM_SPECIFIC_CARRIER_NAME")),
            LteSignalInfo(i("LTE_RSRP"), i("LTE_RSRQ"), i("LTE_RSSNR"), i("LTE_CQI")),
            ScreenState(b("SCREEN_ON"), b("SCREEN_LOCKED")),
            EsimInfo(b("IS_ESIM_ENABLED"), s("ESIM_OS_VERSION"), i("ESIM_CARD_ID_FOR_DEFAULT_EUICC")),
            SignalStrengthInfo(i("GSM_SIGNAL_STRENGTH"), i("GSM_BIT_ERROR_RATE"), i("CDMA_DBM"), i("CDMA_ECIO"),
                i("EVDO_DBM"), i("EVDO_ECIO"), i("EVDO_SNR"), s("SIGNAL_STRENGTH_STRING"), l("SIGNAL_STRENGTH_TIME")),
            DisplayInfo(i("DISPLAY_NETWORK_TYPE_INT"), i("DISPLAY_OVERRIDE_NETWORK_TYPE_INT"), l("DISPLAY_NETWORK_TYPE_UPDATE_TIME")),
            PhysicalChannelConfig(s("PHYSICAL_CHANNEL_CONFIG_STRING"), l("PHYSICAL_CHANNEL_CONFIG_TIMESTAMP")),
            PublicIpInfo(s("LAST_PUBLIC_IP"), l("LAST_PUBLIC_IP_TIMESTAMP"), null, null, s("LAST_PUBLIC_IPS")),
            DataTrafficDelta(l("DT_DELTA_INTERVAL"), l("DT_DELTA_TX_BYTES_WIFI"), l("DT_DELTA_RX_BYTES_WIFI"),
                l("DT_DELTA_TX_BYTES_CELL"), l("DT_DELTA_RX_BYTES_CELL"), l("DT_DELTA_TX_DROPS_WIFI"),
                l("DT_DELTA_TX_PACKETS_WIFI"), l("DT_DELTA_TX_DROPS_CELL"), l("DT_DELTA_TX_PACKETS_CELL"),
                l("DT_DELTA_RX_DROPS_WIFI"), l("DT_DELTA_RX_PACKETS_WIFI"), l("DT_DELTA_RX_DROPS_CELL"),
                l("DT_DELTA_RX_PACKETS_CELL"), l("DT_TOT_TX_DROPS_WIFI"), l("DT_TOT_TX_PACKETS_WIFI"),
                l("DT_TOT_TX_DROPS_CELL"), l("DT_TOT_TX_PACKETS_CELL"), l("DT_TOT_RX_DROPS_WIFI"),
                l("DT_TOT_RX_PACKETS_WIFI"), l("DT_TOT_RX_DROPS_CELL"), l("DT_TOT_RX_PACKETS_CELL"),
                l("DT_TOT_RX_BYTES_CELL"), l("DT_TOT_RX_BYTES_WIFI"), l("DT_TOT_TX_BYTES_CELL"), l("DT_TOT_TX_BYTES_WIFI")),
            getLong("ELAPSED_REAL_TIME"), i("AUDIO_MODE")
        )
    }

    /**
     * Every optional string, int and long field goes through these three readers, so how a missing
     * key is read can be changed here alone.
     */
    private fun JSONObject.s(key: String) = getNullableString(key)
    private fun JSONObject.i(key: String) = optIntOrNull(key)
    private fun JSONObject.l(key: String) = optLongOrNull(key)

    /** A boolean TelemetryMapper wrote as 1 or 0. */
    private fun JSONObject.b(key: String) = optIntOrNull(key)?.let { it == 1 }

    /** A boolean TelemetryMapper wrote as it is. */
    private fun JSONObject.flag(key: String) = if (isNull(key)) null else getBoolean(key)
}
