/*
 * Defines a device-shutdown trigger that reads from the given notifier and is always enabled.
 */
package com.raltatia

import com.raltatia.sdk.data.trigger.TriggerType

internal class DeviceShutdownTrigger(dataSource: DeviceShutdownNotifier) : Trigger(dataSource) {
    override val triggerType: TriggerType = TriggerType.DEVICE_SHUTDOWN

    override fun isEnabled() = true
}
