package com.velrimex.dorrato;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect preset bank, kept by ViewDashboard as JSON under "FxPresets".
 */
public final class ItemList {
    List<TrackState> items = new ArrayList<TrackState>();

    void addItem(TrackState item) {
        items.add(item);
    }

    /** The first preset with this name, or null when there is none. */
    TrackState findByName(String name) {
        for (TrackState item : items) {
            if (item.name != null && item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }
}
