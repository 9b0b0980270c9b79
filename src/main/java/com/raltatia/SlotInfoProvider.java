/*
 * Per-SIM query contract: a slot count and active slot, plus lookups of registration, roaming,
 * data, signal, network type, cell, SIM state and operator details. Every result except the
 * subscription id list is nullable, so callers must handle absent values; the id list is declared
 * non-null.
 */
package com.raltatia;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SlotInfoProvider {
    /**
     * Takes a subscription id, unlike the slot-index lookups below.
     */
    @Nullable
    Boolean isSlotEnabled(int subId);

    @Nullable Integer getSlotCount();

    @Nullable
    Boolean isSlotRegistered(int slotIndex);

    @Nullable Integer getActiveSlot();

    @Nullable String getOperatorName();

    @Nullable
    String getOperatorNameForSlot(int slotIndex);

    @Nullable
    String getCarrierNameForSlot(int slotIndex);

    @NotNull List<Integer> getSubscriptionIds();

    @Nullable
    Boolean isSlotRoaming(int slotIndex);

    @Nullable
    Boolean isSlotDataEnabled(int slotIndex);

    @Nullable
    Integer getSlotSignalLevel(int slotIndex);

    @Nullable
    String getSlotNetworkType(int slotIndex);

    @Nullable
    Integer getSlotCellId(int slotIndex);

    @Nullable Boolean isSlotVoiceCapable(int slot);

    @Nullable String getSlotSimState(final int slot);

    @Nullable Integer getSlotLac(final int slot);

    @Nullable Integer getSlotMcc(final int slot);
}
