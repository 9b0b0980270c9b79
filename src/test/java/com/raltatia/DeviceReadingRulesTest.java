/*
 * Checks two reading rules that CORE uses: how TrafficStatsReader splits traffic into Wi-Fi and
 * mobile, and how NrStateRegexMatcher pulls 5G values from a ServiceState's string form.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;
import com.raltatia.sdk.data.signal.usage.DataDirection;
import com.raltatia.sdk.data.signal.usage.DataInterface;
import com.raltatia.sdk.data.signal.usage.DataUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

/** The rules the CORE readings rest on: Wi-Fi traffic and the 5G values read from a ServiceState. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReadingRulesTest {
    @Test
    public void wifiTrafficIsTheTotalLessTheMobileAndDropsAreUnknown() {
        // Wi-Fi has no counter of its own here; it is derived as total less mobile: 1000 − 300 =
        // 700.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setMobileRxBytes(300);
        TrafficStatsReader reader = new TrafficStatsReader();
        assertEquals(Long.valueOf(700), reader.getUsage(DataInterface.WIFI, DataDirection.RX, DataUnit.BYTES));
        assertEquals(Long.valueOf(300), reader.getUsage(DataInterface.CELL, DataDirection.RX, DataUnit.BYTES));
        // Dropped packets have no source, so the reader answers null rather than zero.
        assertNull(reader.getUsage(DataInterface.WIFI, DataDirection.RX, DataUnit.DROPPED));
    }

    @Test
    public void nrValuesAreReadByNameOrNumber() {
        NrStateRegexMatcher matcher = new NrStateRegexMatcher();
        // nrState is given by name (NOT_RESTRICTED, read as 2) and mNrFrequencyRange by number
        // (4); PATTERN finds nothing in this string and gives null.
        String serviceState = "{mVoiceRegState=0(IN_SERVICE), nrState=NOT_RESTRICTED, mNrFrequencyRange=4}";
        assertEquals(Integer.valueOf(2), matcher.match(serviceState, NrStateRegexMatcher.NR_STATUS_PATTERN));
        assertEquals(Integer.valueOf(4), matcher.match(serviceState, NrStateRegexMatcher.NR_FREQUENCY_RANGE_PATTERN));
        assertNull(matcher.match(serviceState, NrStateRegexMatcher.PATTERN));
    }
}
