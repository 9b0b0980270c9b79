/*
 * Keeps one dynamically registered BroadcastReceiver for each ReceiverType that the stored tasks'
 * execute and interruption triggers need. reregisterAllReceivers drops every existing receiver,
 * derives the set of types from the stored tasks and registers one receiver per type with that
 * type's actions. On a broadcast the receiver re-reads the stored tasks and notifies each trigger
 * mapping to its type. Both public methods synchronize on the instance because they share the
 * receivers map.
 */
package com.raltatia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.raltatia.sdk.data.receiver.ReceiverType

/**
 * The broadcast receivers of the stored tasks' triggers: one per [ReceiverType] their triggers map
 * to. A broadcast tells those triggers' data sources, which tell the scheduler.
 */
class ReceiverRegistry(
    private val context: Context,
    private val taskRepository: DataStore,
    private val triggerReceiverMapper: TriggerReceiverMapper
) {
    private val receivers = HashMap<ReceiverType, BroadcastReceiver>()

    @Synchronized
    fun reregisterAllReceivers() {
        // Unregistering first keeps a type from ending up with two live receivers.
        unregisterAllReceivers()
        // Triggers that map to no type are dropped, and toSet keeps one receiver per type; for
        // example, two power triggers give a single POWER_STATE receiver.
        val types = triggers().mapNotNull { triggerReceiverMapper.convert(it.triggerType) }.toSet()
        for (type in types) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Triggers are looked up again at broadcast time, so a task stored after
                    // registration is notified if its type already has a receiver.
                    triggers().filter { triggerReceiverMapper.convert(it.triggerType) == type }
                        .forEach { it.notifier.notifyListener() }
                }
            }
            val filter = IntentFilter()
            actions(type).forEach { filter.addAction(it) }
            context.registerReceiver(receiver, filter)
            receivers[type] = receiver
        }
    }

    @Synchronized
    fun unregisterAllReceivers() {
        // Clearing the map after unregistering keeps a later call from unregistering the same
        // receivers again, which Android rejects with an exception.
        receivers.values.forEach { context.unregisterReceiver(it) }
        receivers.clear()
    }

    private fun triggers(): List<Trigger> =
        taskRepository.getScheduledTasks().flatMap { it.executeTriggers + it.interruptionTriggers }

    private fun actions(type: ReceiverType): List<String> = when (type) {
        ReceiverType.WIFI_STATE -> listOf(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.NETWORK_STATE_CHANGED_ACTION)
        ReceiverType.POWER_STATE -> listOf(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED)
        ReceiverType.DEVICE_SHUTDOWN -> listOf(Intent.ACTION_SHUTDOWN)
        ReceiverType.BATTERY_STATE -> listOf(Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY)
        ReceiverType.SCREEN_STATE -> listOf(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF)
        ReceiverType.CALL_STATE -> listOf(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        ReceiverType.CELLULAR_STATE -> listOf(ConnectivityManager.CONNECTIVITY_ACTION)
    }
}
