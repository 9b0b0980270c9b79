/*
 * Replaces the base detector's behaviour: update takes nrState and nrFrequencyRange from
 * CellularDataProvider's parcel reads. Signal-strength updates are ignored and no bearer is
 * reported. toJson writes only those two fields, and toExtraJson is always empty.
 */
package com.raltatia;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.annotation.Nullable;

import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the NR state and frequency range straight from the ServiceState's parcel (API 30 and up),
 * where the platform keeps them even when its text leaves them out.
 */
public class SecondaryExtendedNrStateDetector extends NrStateDetector {
    /**
     * Each field keeps the value from the latest update until the next update call.
     */
    public Integer nrState;
    public Integer nrFrequencyRange;

    public SecondaryExtendedNrStateDetector(NrStateRegexMatcher matcher, ClockProvider clock,
                                            @Nullable CellularDataProvider cellularDataProvider) {
        super(matcher, clock, cellularDataProvider);
    }

    @Override
    public void update(ServiceState serviceState, String networkType) {
        // Without a provider, both fields become null. A null service state also leaves nrState
        // null, while the frequency range is read whenever a provider exists.
        nrState = cellularDataProvider == null || serviceState == null ? null
                : cellularDataProvider.readTransportParcelField(serviceState);
        nrFrequencyRange = cellularDataProvider == null ? null : cellularDataProvider.readNrParcelField(serviceState);
    }

    @Override
    public void updateSignalStrength(SignalStrength signalStrength) {
    }

    @Override
    public Integer getNrState() {
        return nrState;
    }

    @Override
    public Integer getNrFrequencyRange() {
        return nrFrequencyRange;
    }

    @Override
    public Integer getNrBearer() {
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a field that was not read is
            // left out rather than written as null.
            json.put("nrState", nrState);
            json.put("nrFrequencyRange", nrFrequencyRange);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public JSONObject toExtraJson() {
        return new JSONObject();
    }
}
