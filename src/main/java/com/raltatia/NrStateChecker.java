/*
 * Service-state monitor that turns a ServiceState into a snapshot holding the state plus NR
 * status, bearer, state and frequency range. It builds a list of NR detectors that share one regex
 * matcher, clock and optional cellular data provider. The default detector is always added, and
 * primary and secondary extended detectors are added only when extended collection is enabled.
 * Only the first (default) detector feeds snapshots, and it is updated with the label on each
 * call.
 */
package com.raltatia;

import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;

import java.util.ArrayList;

public class NrStateChecker extends ServiceStateMonitor {
    public String label;
    public ArrayList<NrStateDetector> matchers;

    public NrStateChecker(TelephonyManager telephonyManager, boolean isExtendedCollectionEnabled,
                   String label, NrStateRegexMatcher regexMatcher, ClockProvider clockProvider,
                   @Nullable CellularDataProvider cellularDataProvider, DeviceSdk deviceSdk,
                   PermissionsRepository permissionsRepository, AppVersionProvider appVersionProvider) {
        super(telephonyManager, deviceSdk, permissionsRepository, appVersionProvider);
        this.label = label;

        matchers = new ArrayList<>();

        // Must stay at index 0, because snapshot always reads matchers.get(0); the extended
        // detectors added below are never read by snapshot.
        matchers.add(new DefaultNrStateDetector(regexMatcher,
                clockProvider,
                cellularDataProvider));

        if (isExtendedCollectionEnabled) {
            matchers.add(new PrimaryExtendedNrStateDetector(regexMatcher,
                    clockProvider,
                    cellularDataProvider));

            matchers.add(new SecondaryExtendedNrStateDetector(regexMatcher,
                    clockProvider,
                    cellularDataProvider));
        }
    }

    /** The service state with the NR values the default detector reads from it. */
    @Override
    public ServiceStateSnapshot snapshot(android.telephony.ServiceState serviceState) {
        NrStateDetector detector = matchers.get(0);
        // update has to run before the getters so that they return values derived from this
        // service state rather than from the previous one.
        detector.update(serviceState, label);
        return new ServiceStateSnapshot(serviceState.getState(), detector.getNrStatus(), detector.getNrBearer(),
                detector.getNrState(), detector.getNrFrequencyRange());
    }
}
