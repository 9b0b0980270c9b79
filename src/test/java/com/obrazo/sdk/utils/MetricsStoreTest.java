/*
 * Robolectric test that the amber slot written through one MetricsStore is read back by a newly
 * built one, so the value must be kept outside the instance.
 */
package com.obrazo.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.obrazo.sdk.database.AppDatabase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricsStoreTest {

    /**
     * Clears the private static singleton by reflection, so getInstance builds a fresh store.
     */
    private static MetricsStore newStore() throws Exception {
        Field instance = MetricsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return MetricsStore.getInstance();
    }

    @Test
    public void aSlotKeepsItsValueAcrossInstances() throws Exception {
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        newStore().setAmberSlot(1234L);
        assertEquals(1234L, newStore().getAmberSlot());
    }
}
