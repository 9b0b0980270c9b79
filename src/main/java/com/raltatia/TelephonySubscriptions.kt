/*
 * Answers per-slot SIM questions by finding the active subscription whose simSlotIndex matches the
 * slot. It then queries either the SubscriptionManager or a TelephonyManager created for that
 * subscription's id. Queries that can throw SecurityException go through read, which turns the
 * exception into null, so a caller sees null both for an empty slot and for a refused permission.
 * Each per-slot query reads the active subscription list again; nothing is cached between calls.
 */
package com.raltatia

import android.annotation.SuppressLint
import android.telephony.ServiceState
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation

/**
 * The SIM slots and subscriptions of the device, read from the SubscriptionManager and the
 * per-subscription TelephonyManagers. Anything the platform refuses (no permission) reads as null.
 */
@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
class TelephonySubscriptions(
    private val subscriptionManager: SubscriptionManager?,
    private val telephonyManager: TelephonyManager?
) : SlotInfoProvider {

    /**
     * Only SecurityException becomes null; any other exception thrown by the block still
     * propagates to the caller.
     */
    private fun <T> read(block: () -> T?): T? = try {
        block()
    } catch (e: SecurityException) {
        null
    }

    /**
     * No SubscriptionManager, a null list or a refused permission all give an empty list, so the
     * slot lookups built on it then find nothing.
     */
    private fun activeSubscriptions(): List<SubscriptionInfo> =
        read { subscriptionManager?.activeSubscriptionInfoList }.orEmpty()

    /**
     * The slot index is compared with simSlotIndex, not with a subscription id; with no active
     * subscription in that slot the result is null.
     */
    private fun subscriptionInSlot(slotIndex: Int): SubscriptionInfo? =
        activeSubscriptions().firstOrNull { it.simSlotIndex == slotIndex }

    /**
     * Null when the slot holds no active subscription or there is no base TelephonyManager;
     * otherwise a manager bound to that subscription's id.
     */
    private fun managerForSlot(slotIndex: Int): TelephonyManager? {
        val subscription = subscriptionInSlot(slotIndex) ?: return null
        return telephonyManager?.createForSubscriptionId(subscription.subscriptionId)
    }

    /**
     * Unlike the per-slot methods, this takes a subscription id and checks it directly against the
     * SubscriptionManager.
     */
    override fun isSlotEnabled(subId: Int): Boolean? =
        read { subscriptionManager?.isActiveSubscriptionId(subId) }

    override fun getSlotCount(): Int? = read { subscriptionManager?.activeSubscriptionInfoCountMax }

    /**
     * Gives true only for STATE_IN_SERVICE; a null service state compares unequal and gives false,
     * not null.
     */
    override fun isSlotRegistered(slotIndex: Int): Boolean? =
        managerForSlot(slotIndex)?.let { manager ->
            read { manager.serviceState?.state == ServiceState.STATE_IN_SERVICE }
        }

    /**
     * Maps the default data subscription to its slot; when that yields INVALID_SIM_SLOT_INDEX, for
     * example with no default data subscription, the result is null.
     */
    override fun getActiveSlot(): Int? =
        SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId())
            .takeIf { it != SubscriptionManager.INVALID_SIM_SLOT_INDEX }

    override fun getOperatorName(): String? = telephonyManager?.networkOperatorName

    override fun getOperatorNameForSlot(slotIndex: Int): String? =
        managerForSlot(slotIndex)?.networkOperatorName

    /**
     * carrierName is a CharSequence, so it is converted to a String here.
     */
    override fun getCarrierNameForSlot(slotIndex: Int): String? =
        subscriptionInSlot(slotIndex)?.carrierName?.toString()

    override fun getSubscriptionIds(): List<Int> = activeSubscriptions().map { it.subscriptionId }

    override fun isSlotRoaming(slotIndex: Int): Boolean? =
        subscriptionInSlot(slotIndex)?.let { read { subscriptionManager?.isNetworkRoaming(it.subscriptionId) } }

    override fun isSlotDataEnabled(slotIndex: Int): Boolean? =
        managerForSlot(slotIndex)?.let { read { it.isDataEnabled } }

    override fun getSlotSignalLevel(slotIndex: Int): Int? =
        managerForSlot(slotIndex)?.let { read { it.signalStrength?.level } }

    override fun getSlotNetworkType(slotIndex: Int): String? =
        managerForSlot(slotIndex)?.let { CellConfig(it).getNetworkTypeLabel(android.os.Build.VERSION.SDK_INT) }

    /**
     * Only a GsmCellLocation carries a cid; any other location type, or none, gives null.
     */
    override fun getSlotCellId(slotIndex: Int): Int? =
        managerForSlot(slotIndex)?.let { read { (it.cellLocation as? GsmCellLocation)?.cid } }

    override fun isSlotVoiceCapable(slot: Int): Boolean? = managerForSlot(slot)?.isVoiceCapable

    /**
     * Here slot goes straight to getSimState as a slot index, and the numeric state is returned as
     * its decimal string.
     */
    override fun getSlotSimState(slot: Int): String? =
        telephonyManager?.let { read { it.getSimState(slot).toString() } }

    /** The slot index that holds the subscription [slot], or null when none does. */
    override fun getSlotLac(slot: Int): Int? =
        SubscriptionManager.getSlotIndex(slot).takeIf { it != SubscriptionManager.INVALID_SIM_SLOT_INDEX }

    /**
     * The MCC string is parsed as an Int, so "001" becomes 1; a missing or non-numeric value gives
     * null.
     */
    override fun getSlotMcc(slot: Int): Int? = subscriptionInSlot(slot)?.mccString?.toIntOrNull()
}
