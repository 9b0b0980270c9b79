/*
 * Checks the execute triggers that the task mapper builds from a task config's trigger names, by
 * reading isConditionMet against battery state from sticky broadcasts and against a shadowed cell
 * list.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.util.Collections;
import java.util.List;

/** A task's device-state triggers, as the SDK maps them from its config, over the state the device gives. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTriggersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Maps a one-job task whose trigger list is the given names, so the triggers come back in the
     * order of the names.
     */
    private List<Trigger> triggers(String... names) {
        AppGraph graph = AppGraph.getCurrent();
        graph.init(app);
        // Made as the phone-state monitoring starts, before the main thread has created its receiver.
        List<Trigger> triggers = graph.taskMapper().toTask(new TaskItemConfig("trigger_task", "results",
                new ScheduleInput(0, 600, 0, 1, false, false, false, ""), List.of("PUBLIC_IP"),
                List.of(names), Collections.emptyList(), false, false, "", null)).getExecuteTriggers();
        // Runs the main-thread work queued while the task was mapped, so the receivers exist
        // before any condition is read.
        shadowOf(Looper.getMainLooper()).idle();
        return triggers;
    }

    /**
     * Sends a sticky battery broadcast with this status, then reports both triggers as
     * "first/second", for example "true/false".
     */
    private String conditions(List<Trigger> triggers, int batteryStatus) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, batteryStatus));
        return triggers.get(0).isConditionMet() + "/" + triggers.get(1).isConditionMet();
    }

    @Test
    public void powerConnectedHoldsWhileChargingOrFullAndDisconnectedOtherwise() {
        List<Trigger> triggers = triggers("POWER_CONNECTED", "POWER_DISCONNECTED");
        // CHARGING and FULL both count as connected; only DISCHARGING flips the pair.
        assertEquals("true/false", conditions(triggers, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("true/false", conditions(triggers, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("false/true", conditions(triggers, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @Test
    public void aCellTriggerHoldsWhileRegisteredOnACellOfItsKind() {
        // Cell info is read only with these permissions; the single registered LTE cell satisfies
        // LTE_CELL but not GSM_CELL.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(
                List.<CellInfo>of(CellInfoLteBuilder.newBuilder().setRegistered(true).build()));
        List<Trigger> triggers = triggers("LTE_CELL", "GSM_CELL");
        assertEquals(true, triggers.get(0).isConditionMet());
        assertEquals(false, triggers.get(1).isConditionMet());
    }
}
