/*
 * Decides whether a location-settings trigger's condition holds by reading the current location
 * setting through the data source's location repository.
 */
package com.raltatia

import com.raltatia.sdk.data.trigger.LocationSettingsTriggerType
import com.raltatia.sdk.data.trigger.TriggerType

class LocationSettingsTrigger(
    private val locationSettingsTriggerType: LocationSettingsTriggerType,
    private val dataSource: LocationSettingsNotifier
) : Trigger(dataSource) {

    override val triggerType: TriggerType = locationSettingsTriggerType.triggerType

    override fun isConditionMet(): Boolean {
        return when (locationSettingsTriggerType) {
            // Mandatory types require the setting to match their state; both optional types always
            // pass, whether location is on or off.
            LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY -> {
                dataSource.locationRepository.getLocationSettings().locationEnabled
            }
            LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL,
            LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL -> {
                true
            }
            LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY -> {
                !dataSource.locationRepository.getLocationSettings().locationEnabled
            }
        }
    }
}
