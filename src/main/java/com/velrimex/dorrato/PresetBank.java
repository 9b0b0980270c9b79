package com.velrimex.dorrato;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect preset bank, kept by ViewDashboard as JSON under "FxPresets".
 */
public final class PresetBank {
    List<EffectPreset> items = new ArrayList<EffectPreset>();

    void addItem(EffectPreset item) {
        items.add(item);
    }

    /** The first preset with this name, or null when there is none. */
    EffectPreset findByName(String name) {
        for (EffectPreset item : items) {
            if (item.name != null && item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }
}
