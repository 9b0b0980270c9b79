package com.raltatia

import com.raltatia.sdk.data.trigger.TriggerType

/** A trigger on the power state: connected holds while the device charges, disconnected while it does not. */
class PowerTrigger(
    override val triggerType: TriggerType,
    private val batteryChargingChecker: BatteryChargingChecker
) : Trigger(batteryChargingChecker) {
    override fun isConditionMet(): Boolean =
        batteryChargingChecker.isCharging() == (triggerType == TriggerType.POWER_CONNECTED)
}
