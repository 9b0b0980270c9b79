package com.raltatia

import com.raltatia.sdk.data.trigger.CellTriggerType
import com.raltatia.sdk.data.trigger.LocationSettingsTriggerType
import com.raltatia.sdk.data.trigger.TriggerType

/**
 * Builds the trigger of a [TriggerType]; null for a type this SDK has no trigger for. The location
 * settings triggers share one data source, made on first use.
 */
class TriggerFactory(
    locationDataSource: () -> LocationSettingsNotifier,
    batteryChargingChecker: () -> BatteryChargingChecker,
    cellDataSource: () -> CellInfoChangeNotifier
) {
    private val locationDataSource by lazy(locationDataSource)
    private val batteryChargingChecker by lazy(batteryChargingChecker)
    private val cellDataSource by lazy(cellDataSource)

    fun createTrigger(triggerType: TriggerType): Trigger? = when (triggerType) {
        TriggerType.DEVICE_SHUTDOWN -> DeviceShutdownTrigger(DeviceShutdownNotifier())
        TriggerType.POWER_CONNECTED, TriggerType.POWER_DISCONNECTED -> PowerTrigger(triggerType, batteryChargingChecker)
        TriggerType.LTE_CELL, TriggerType.NR_CELL, TriggerType.GSM_CELL, TriggerType.CDMA_CELL, TriggerType.WCDMA_CELL ->
            CellTrigger(CellTriggerType.valueOf(triggerType.name), cellDataSource)
        else -> LocationSettingsTriggerType.values().firstOrNull { it.triggerType == triggerType }
            ?.let { LocationSettingsTrigger(it, locationDataSource) }
    }
}
