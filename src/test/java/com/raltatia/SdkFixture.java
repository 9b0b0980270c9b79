package com.raltatia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;
import com.raltatia.sdk.common.network.NetworkResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

/** The SDK configured with a test's measurement config, and the collaborators its jobs take. */
final class SdkFixture {
    final Context context = RuntimeEnvironment.getApplication();
    final ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
    final PermissionChecker permissions = new PermissionChecker(context);
    final DeviceStateProvider2 networkState = new DeviceStateProvider2(cm);
    final MemoryKeyValueStore store = new MemoryKeyValueStore();

    /** Applies the config as a config download would. */
    SdkFixture(MeasurementConfig config) {
        AppGraph.getCurrent().init(RuntimeEnvironment.getApplication());
        Config base = Config.Companion.createDefault();
        try {
            AppGraph.getCurrent().configRepository().applyConfig(new ConfigResponse.Success(new Config(
                    base.getLastModifiedAt(), base.getMetaId(), base.getConfigId(), base.getConfigHash(),
                    base.getCohortId(), config, base.getTaskSchedulerConfig())));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static MeasurementConfig config(LatencyConfig latency, UdpConfig udp, String url, MeasurementConfig.VideoConfig video) {
        return new MeasurementConfig(latency, new MeasurementConfig.BackgroundConfig(), udp, video,
                new MeasurementConfig.LocationConfig(), new MeasurementConfig.Settings(url),
                new MeasurementConfig.NetworkSetting(false, ""));
    }

    TimeProvider timeProvider() {
        return new TimeProvider(new DeviceSdk(), new NetworkTypeProvider(context), new AppVersionProvider(context));
    }

    TestFactory testFactory() {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        NetworkStateProvider networkStateProvider = new NetworkStateProvider(permissions, cm);
        return new TestFactory(context, permissions, new EventLogFactory(), new Sampler(), timeProvider(),
                new TestConfig(context, tm, permissions, new ClockProvider()),
                new DataPair(networkStateProvider, new NetworkResource(10000)), networkStateProvider, networkState, tm,
                new DateFormatHolder());
    }

    TelephonyFactory telephonyFactory() {
        return new TelephonyFactory(context, new DeviceSdk(), new AppVersionProvider(context), new NetworkTypeProvider(context),
                new DateFormatHolder(), AppGraph.getCurrent().configRepository(), new CrashReporter(), networkState,
                new NrStateRegexMatcher(), new CellularDataProvider(), Executors.newSingleThreadExecutor());
    }

    static final class MemoryKeyValueStore implements KeyValueStore {
        final Map<Long, String> strings = new HashMap<>();
        final Map<Long, String> replaced = new HashMap<>();
        final Map<Long, List<LatencyResultItem>> samples = new HashMap<>();

        @Override public String getString(long position) { return strings.get(position); }
        @Override public void putString(long taskId, String json) { strings.put(taskId, json); }
        @Override public void putSamples(long position, List<LatencyResultItem> s) { samples.put(position, s); }
        @Override public void deleteEntry(long position) { strings.remove(position); }
        @Override public void replaceString(long position, String value) { replaced.put(position, value); }
        @Override public String getLastString(long position) { return replaced.get(position); }
        @Override public List<LatencyResultItem> getSamples(long position) { return samples.get(position); }
    }
}
