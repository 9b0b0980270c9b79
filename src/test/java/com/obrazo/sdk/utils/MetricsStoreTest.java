package com.obrazo.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrazo.sdk.database.AppDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricsStoreTest {

    private static MetricsStore newStore() throws Exception {
        Field instance = MetricsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return MetricsStore.getInstance();
    }

    @Test
    public void everySlotKeepsItsValueAcrossInstances() throws Exception {
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        MetricsStore store = newStore();
        Map<String, Long> stored = new HashMap<>();
        long value = 1000;
        for (Method setter : MetricsStore.class.getMethods()) {
            if (setter.getName().matches("set[A-Z][a-z]+Slot")) {
                String slot = setter.getName().substring(3);
                setter.invoke(store, ++value);
                stored.put(slot, value);
            }
        }
        assertEquals(28, stored.size());

        MetricsStore reloaded = newStore();
        for (Map.Entry<String, Long> e : stored.entrySet()) {
            long read = e.getKey().equals("CoralSlot")
                    ? reloaded.getRecord().coralSlot
                    : (long) MetricsStore.class.getMethod("get" + e.getKey()).invoke(reloaded);
            assertEquals(e.getKey(), (long) e.getValue(), read);
        }
        assertEquals(1, AppDatabase.getDatabase().measurementDao().getAll().size());

        reloaded.clearRecord();
        assertTrue(AppDatabase.getDatabase().measurementDao().getAll().isEmpty());
        assertEquals(0L, newStore().getAmberSlot());
    }
}
