/*
 * Runs the device-state jobs (battery, telephony, cell, traffic and location readings, and the
 * gates that precede CORE) through SdkFixture against the device state Robolectric's shadows are
 * set to. Each test first sets that state: a sticky battery broadcast, TelephonyManager and
 * TrafficStats shadows, or a location fix. It then runs a config task and reads the stored or
 * uploaded row back. Two tests change the state from a second thread while a job runs, to exercise
 * a gate that waits and a gate that watches traffic.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.data.job.JobType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;

/** The device-state jobs, each run as a config task of the SDK over the device Robolectric's shadows give. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted before each test so the location gates, CORE's location fields and the telephony
        // reads are permitted; DAILY's getHasFineLocation of 1 rests on the fine-location grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Builds the SDK with default latency, UDP and video configs; ipUrl becomes the config URL
     * that the public-IP lookup asks.
     */
    private static SdkFixture sdk(String ipUrl) {
        return new SdkFixture(SdkFixture.config(new LatencyConfig(), new UdpConfig(), ipUrl, new MeasurementConfig.VideoConfig()));
    }

    @Test
    public void coreAfterTheGatesCarriesBatteryTelephonyCellTrafficAndTheDevicesFix() throws Exception {
        // A sticky broadcast stays delivered, so the battery level read later sees 42 of a scale
        // of 100, and BT_LEVEL must be 42.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The operator code set here is what NETWORK_ID is checked against below, and the
        // ServiceState carries the long operator name checked as SS_OPERATOR_ALPHA_LNG.
        shadowOf(tm).setNetworkOperator("00101");
        ServiceState serviceState = new ServiceState();
        serviceState.setOperatorName("Radio Test Long", "RT", "00101");
        shadowOf(tm).setServiceState(serviceState);
        // One registered LTE cell with CI 4321, which CORE reports as LTE_CI.
        shadowOf(tm).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(4321).setPci(7).setTac(99).build()).build()));
        // Mobile received bytes of 300 reappear as DT_TOT_RX_BYTES_CELL.
        ShadowTrafficStats.setMobileRxBytes(300);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        // Stamped with the current time so the fix has no age when the location gates read it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        SdkFixture sdk = sdk("");
        // runTask waits until the task name has as many stored rows as jobs, so 5 means each gate
        // and CORE stored a result.
        assertEquals(5, sdk.runTask("core_task", "LOW_DATA_TRANSFER", "OPTIONAL_LOCATION", "VALID_LOCATION",
                "MANDATORY_LOCATION", "CORE").size());
        JSONObject row = sdk.sendResults().getJSONObject(0); // the stored CORE result read back and uploaded
        assertEquals(42, row.getInt("BT_LEVEL"));
        assertEquals("00101", row.getString("NETWORK_ID"));
        assertEquals("Radio Test Long", row.getString("SS_OPERATOR_ALPHA_LNG"));
        assertEquals(300, row.getLong("DT_TOT_RX_BYTES_CELL"));
        assertEquals(4321, row.getInt("LTE_CI"));
        assertEquals(48.8566, row.getDouble("LATITUDE"), 1e-9);
    }

    @Test
    public void aFixGivenWhileTheValidLocationGateWaitsPassesItAndReachesCoreWithLocationOn() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix one second later, while runTask is still polling and VALID_LOCATION has
        // no fix yet.
        Thread device = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        });
        device.start();
        SdkFixture sdk = sdk("");
        // Two rows: the gate passed once the fix arrived, and CORE then ran.
        assertEquals(2, sdk.runTask("fix_task", "VALID_LOCATION", "CORE").size());
        // Joined so the device thread has ended before the results are sent and read.
        device.join();
        JSONObject row = sdk.sendResults().getJSONObject(0);
        assertEquals(51.5, row.getDouble("LATITUDE"), 1e-9);
        assertEquals(1, row.getInt("LOC_ENABLED"));
    }

    @Test
    public void withoutAFixTheFreshLocationGateGivesCoreThePublicIpTheServerSees() throws Exception {
        // A local server on a free port answers the /ip request, so the reported address is the
        // loopback one.
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            SdkFixture sdk = sdk(server.url("/ip"));
            assertEquals(2, sdk.runTask("ip_task", "FRESH_LOCATION_OR_WIFI_IP", "CORE").size());
            assertTrue(sdk.sendResults().getJSONObject(0).getString("LAST_PUBLIC_IPS").contains("127.0.0.1"));
        }
    }

    @Test
    public void theGatesFailWithoutAFixOrWhileTheDeviceMovesData() throws Exception {
        // Called only to initialise AppGraph and apply the config that JobFactory reads; the
        // fixture itself is not used.
        sdk("");
        JobFactory factory = new JobFactory(AppGraph.getCurrent());
        RecordingSink sink = new RecordingSink();
        Job location = factory.createTask(JobType.VALID_LOCATION, "gate");
        location.setEventSink(sink);
        // Run directly rather than through the scheduler, with no fix ever set, so the gate
        // reports its error to the sink.
        location.run(7L, "gate", "", false);

        // Raises the total received bytes to 5,000,000 after 300 ms, while LOW_DATA_TRANSFER is
        // measuring, so the gate sees data moving.
        Thread traffic = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            ShadowTrafficStats.setTotalRxBytes(5_000_000);
        });
        traffic.start();
        Job lowData = factory.createTask(JobType.LOW_DATA_TRANSFER, "gate");
        lowData.setEventSink(sink);
        lowData.run(7L, "gate", "", false);
        traffic.join();
        // The location gate ran first, so its error is at index 0 and the data-transfer error is
        // at index 1.
        assertEquals("No valid location", sink.errors.get(0));
        assertTrue(sink.errors.get(1), sink.errors.get(1).startsWith("Data transfer too high"));
    }

    @Test
    public void dailyAndReflectionReportWhatTheTelephonyManagerAnswers() throws Exception {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Roaming and the operator name set here are the values DAILY and REFLECTION must report.
        shadowOf(tm).setIsNetworkRoaming(true);
        shadowOf(tm).setNetworkOperatorName("Radio Test");
        List<JobResult> stored = sdk("").runTask("device_task", "DAILY", "REFLECTION");
        DailyResult info = (DailyResult) stored.get(0);
        assertTrue(info.getNetworkRoaming());
        assertEquals(1, info.getHasFineLocation());
        ReflectionResult reflection = (ReflectionResult) stored.get(1);
        // The reflection string is a JSON object keyed by TelephonyManager getter names, holding
        // what each getter returned.
        assertEquals("Radio Test", new JSONObject(reflection.getReflection()).getString("getNetworkOperatorName"));
    }
}
