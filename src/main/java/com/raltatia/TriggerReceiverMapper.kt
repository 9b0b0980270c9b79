/*
 * Groups related trigger types under the one receiver type that reports their state, so several
 * triggers share a single receiver, and any trigger type not listed here yields null.
 */
package com.raltatia

import com.raltatia.sdk.data.receiver.ReceiverType
import com.raltatia.sdk.data.trigger.TriggerType

/**
 * Maps TriggerType to the corresponding ReceiverType
 */
class TriggerReceiverMapper : Converter<TriggerType, ReceiverType?> {
    /**
     * Resolves with a when over the enum, so a null result means no receiver type is assigned to
     * that trigger; for example, BATTERY_LOW and BATTERY_OK both give BATTERY_STATE.
     */
    override fun convert(input: TriggerType): ReceiverType? =
        when (input) {
            TriggerType.WIFI_ON,
            TriggerType.WIFI_OFF,
            TriggerType.WIFI_CONNECTED,
            TriggerType.WIFI_DISCONNECTED,
            -> ReceiverType.WIFI_STATE
            TriggerType.POWER_CONNECTED,
            TriggerType.POWER_DISCONNECTED,
            -> ReceiverType.POWER_STATE
            // Device shutdown is the only trigger here with a receiver type of its own.
            TriggerType.DEVICE_SHUTDOWN -> ReceiverType.DEVICE_SHUTDOWN
            TriggerType.BATTERY_LOW,
            TriggerType.BATTERY_OK,
            -> ReceiverType.BATTERY_STATE
            TriggerType.SCREEN_ON,
            TriggerType.SCREEN_OFF,
            -> ReceiverType.SCREEN_STATE
            TriggerType.ON_CALL,
            TriggerType.NOT_ON_CALL,
            -> ReceiverType.CALL_STATE
            // Fifteen mobile-network triggers, from 2G through 5G standalone and mmWave plus
            // generic cellular, all collapse into CELLULAR_STATE.
            TriggerType.TWO_G_CONNECTED,
            TriggerType.TWO_G_DISCONNECTED,
            TriggerType.THREE_G_CONNECTED,
            TriggerType.THREE_G_DISCONNECTED,
            TriggerType.FOUR_G_CONNECTED,
            TriggerType.FOUR_G_DISCONNECTED,
            TriggerType.FIVE_G_CONNECTED,
            TriggerType.FIVE_G_DISCONNECTED,
            TriggerType.FIVE_G_AVAILABLE,
            TriggerType.FIVE_G_MMWAVE_ENABLED,
            TriggerType.FIVE_G_MMWAVE_DISABLED,
            TriggerType.FIVE_G_STANDALONE_CONNECTED,
            TriggerType.FIVE_G_STANDALONE_DISCONNECTED,
            TriggerType.CELLULAR_CONNECTED,
            TriggerType.CELLULAR_DISCONNECTED,
            -> ReceiverType.CELLULAR_STATE
            else -> null.also { input.toString() }
        }
}
