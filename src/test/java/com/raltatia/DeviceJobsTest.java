package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The device-state jobs, built as JobFactory builds them, run over the device Robolectric's shadows give. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<JobResult> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final EventSink sink = new EventSink() {
        @Override public void logEvent(String name) { }
        @Override public void logEventWithParams(String name, JobResult result) { results.add(result); }
        @Override public void onStart(String name) { }
        @Override public void reportError(String name, JobResult result) { }
        @Override public void setProperty(String name, String error) { errors.add(error); }
    };
    private ConfigRepository config;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE);
        AppGraph.getCurrent().init(app);
        config = AppGraph.getCurrent().configRepository();
    }

    private void run(Job job) {
        job.setEventSink(sink);
        job.run(7L, "task", "", false);
    }

    private LocationRepository locationRepository() {
        return new LocationRepository(new FusedLocationSource(new FusedLocationProviderClient(app),
                new DeviceStateProvider(app.getSystemService(PowerManager.class), app.getSystemService(ActivityManager.class),
                        app.getSystemService(UsageStatsManager.class), app.getPackageName(), new ClockProvider()),
                new SettingsClient(app), new NetworkTypeProvider(app), config, new LocationStatusMonitor(),
                new LocationConverter(new DeviceSdk(), new DateFormatHolder()), Runnable::run));
    }

    private TelephonyFactory telephonyFactory() {
        TelephonyFactory factory = new TelephonyFactory(app, new DeviceSdk(), new AppVersionProvider(app),
                new NetworkTypeProvider(app), new DateFormatHolder(), config, new CrashReporter(),
                new DeviceStateProvider2(app.getSystemService(ConnectivityManager.class)), new NrStateRegexMatcher(),
                new CellularDataProvider(), Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return factory;
    }

    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void validLocationFailsWithoutAFixAndTakesTheDevicesFix() {
        LocationRepository repository = locationRepository();
        run(new LocationJob("VALID_LOCATION", true, repository, new DateFormatHolder(), new JobIdFactory()));
        assertEquals(1, errors.size());

        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        run(new LocationJob("VALID_LOCATION", true, repository, new DateFormatHolder(), new JobIdFactory()));
        assertEquals(1, results.size());
        assertEquals(48.8566, repository.getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void freshLocationFallsBackToThePublicIpTheServerSees() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            Config defaults = Config.Companion.createDefault();
            MeasurementConfig m = defaults.getMeasurementConfig();
            config.applyConfig(new ConfigResponse.Success(new Config(defaults.getLastModifiedAt(), defaults.getMetaId(),
                    defaults.getConfigId(), defaults.getConfigHash(), defaults.getCohortId(),
                    new MeasurementConfig(m.getLatencyConfig(), m.getBackgroundConfig(), m.getUdpConfig(), m.getVideoConfig(),
                            m.getLocationConfig(), new MeasurementConfig.Settings(server.url("/ip")), m.getNetworkSetting()),
                    defaults.getTaskSchedulerConfig())));
            DevicePublicIpRepository ips = new DevicePublicIpRepository(config,
                    new DeviceIpResolver(new InetAddressProvider(), new HostnameResolver(), 10000), new DeviceInfoProvider(app));
            run(new FreshLocationJob(new DateFormatHolder(), locationRepository(), ips, new JobIdFactory()));
            assertEquals(1, results.size());
            assertTrue(ips.getLastPublicIps(), ips.getLastPublicIps().contains("127.0.0.1"));
        }
    }

    @Test
    public void lowDataTransferFailsWhileTheDeviceMovesData() throws Exception {
        run(new LowDataTransferJob(new TrafficStatsReader(), new DateFormatHolder(), new JobIdFactory()));
        assertEquals(1, results.size());

        Thread traffic = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            ShadowTrafficStats.setTotalRxBytes(5_000_000);
        });
        traffic.start();
        run(new LowDataTransferJob(new TrafficStatsReader(), new DateFormatHolder(), new JobIdFactory()));
        traffic.join();
        assertEquals(1, errors.size());
    }

    @Test
    public void reflectionDumpsWhatTheTelephonyManagerAnswers() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Radio Test");
        run(new ReflectionJob(app, new DateFormatHolder(), new DeviceSdk(), "80.4.5",
                new AppVersionProvider(app), 3, new JobIdFactory()));
        ReflectionResult result = (ReflectionResult) results.get(0);
        assertEquals("Radio Test", new JSONObject(result.getReflection()).getString("getNetworkOperatorName"));
    }

    @Test
    public void dailyReportsRoamingAndPermissions() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        run(new DailyJob(new AppVersionProvider(app), new DeviceSdk(), 3, "80.4.5", new DateFormatHolder(),
                telephonyFactory(), new NetworkTypeProvider(app), new SystemFeatureProvider(), new ProcessInfoProvider(app),
                new DeviceStateProvider(null, null, null, app.getPackageName(), new ClockProvider()), new JobIdFactory()));
        ClientInfo2 info = (ClientInfo2) results.get(0);
        assertTrue(info.getNetworkRoaming());
        assertEquals(1, info.getHasFineLocation());
    }

    @Test
    public void coreSnapshotCarriesBatteryTelephonyServiceStateAndLocation() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperator("00101");
        ServiceState serviceState = new ServiceState();
        serviceState.setOperatorName("Radio Test Long", "RT", "00101");
        shadowOf(tm).setServiceState(serviceState);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        LocationRepository location = locationRepository();
        location.refresh();

        TelephonyFactory factory = telephonyFactory();
        NetworkTypeProvider permissions = new NetworkTypeProvider(app);
        PermissionChecker checker = new PermissionChecker(app);
        ClockProvider clock = new ClockProvider();
        DeviceSdk sdk = new DeviceSdk();
        run(new MetricsJob(sdk, clock, new AppVersionProvider(app), location,
                new DeviceStateProvider2(app.getSystemService(ConnectivityManager.class)), factory.getTelephonySubscriptions(),
                new TelephonyManagerProvider(tm, factory.getTelephonySubscriptions(), permissions, clock,
                        SubscriptionManager.getDefaultSubscriptionId()),
                Collections.singletonList(factory.getPhoneStateRepository()), factory, permissions,
                new DeviceSettingsReader(app.getContentResolver(), sdk), "80.4.5", 3,
                new DeviceStateProvider(null, null, null, app.getPackageName(), clock),
                new FiveGExtractorDependencies(new FiveGExtractorFactory(config, new NrStateRegexMatcher(), clock, null), sdk),
                new WifiStatusCollectorFactory(app.getSystemService(WifiManager.class), checker, clock),
                new DhcpInfoProvider(app.getSystemService(WifiManager.class), checker), new DateFormatHolder(),
                new ConnectivityCapabilityChecker(app.getSystemService(ConnectivityManager.class), checker, clock),
                new StickyBatteryInfo(app), new LocationStatusMonitor(), new LteReflectionCollectorFactory(new Reflector()),
                new ScreenStateChecker(app.getSystemService(PowerManager.class), app.getSystemService(KeyguardManager.class), clock),
                null, new DevicePublicIpRepository(config, new DeviceIpResolver(new InetAddressProvider(), new HostnameResolver(), 10000),
                        new DeviceInfoProvider(app)),
                new DataUsageCollector(new TrafficStatsReader(), new DateFormatHolder()),
                new NetworkRegistrationInfoJson(), app.getSystemService(AudioManager.class), new JobIdFactory()));
        Map<String, Object> row = new TelemetryMapper().convert(((MultiResultItem) results.get(0)).getResults().get(0));
        assertEquals(42, row.get("BT_LEVEL"));
        assertEquals("00101", row.get("NETWORK_ID"));
        assertEquals("Radio Test Long", row.get("SS_OPERATOR_ALPHA_LNG"));
        assertEquals(48.8566, (Double) row.get("LATITUDE"), 1e-9);
    }
}
