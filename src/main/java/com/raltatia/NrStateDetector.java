package com.raltatia;

import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.annotation.Nullable;

import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;

import org.json.JSONObject;

/**
 * Reads the 5G (NR) state of the service state and signal strength it is given; each subclass
 * reads it another way (the text of the ServiceState, hidden getters, the parcel).
 */
public abstract class NrStateDetector {
    protected final NrStateRegexMatcher matcher;
    protected final ClockProvider clock;
    @Nullable
    protected final CellularDataProvider cellularDataProvider;

    protected NrStateDetector(NrStateRegexMatcher matcher, ClockProvider clock,
                              @Nullable CellularDataProvider cellularDataProvider) {
        this.matcher = matcher;
        this.clock = clock;
        this.cellularDataProvider = cellularDataProvider;
    }

    public abstract void update(ServiceState serviceState, String networkType);

    public abstract void updateSignalStrength(SignalStrength signalStrength);

    @Nullable
    public abstract Integer getNrState();

    @Nullable
    public abstract Integer getNrFrequencyRange();

    @Nullable
    public abstract Integer getNrBearer();

    @Nullable
    public Integer getNrStatus() {
        return null;
    }

    @Nullable
    public Integer getLevel() {
        return null;
    }

    public abstract JSONObject toJson();

    public abstract JSONObject toExtraJson();

    /** The NR state the ServiceState's text names, else (API 30+) the one its registration holds. */
    @Nullable
    protected Integer parseNrState(@Nullable ServiceState serviceState, String networkType) {
        if (serviceState == null) {
            return null;
        }
        Integer state = matcher.match(serviceState.toString(), NrStateRegexMatcher.NR_STATUS_PATTERN);
        if (state == null && cellularDataProvider != null && clock.deviceSDK() >= Build.VERSION_CODES.R) {
            state = cellularDataProvider.readTransportParcelField(serviceState);
        }
        return state;
    }

    /** The NR frequency range: from the ServiceState's parcel (API 30+), else from its text. */
    @Nullable
    protected Integer parseFrequencyRange(@Nullable ServiceState serviceState) {
        if (serviceState == null) {
            return null;
        }
        Integer range = null;
        if (cellularDataProvider != null && clock.deviceSDK() >= Build.VERSION_CODES.R) {
            range = cellularDataProvider.readNrParcelField(serviceState);
        }
        return range != null ? range
                : matcher.match(serviceState.toString(), NrStateRegexMatcher.NR_FREQUENCY_RANGE_PATTERN);
    }
}
