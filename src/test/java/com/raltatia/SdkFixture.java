package com.raltatia;

import android.content.Context;

import com.raltatia.sdk.ui.binder.BinderType;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The SDK configured with a test's measurement config; its tasks run as the SDK runs them, their results sent to a local back end. */
public final class SdkFixture {
    final Context context = RuntimeEnvironment.getApplication();
    private final MeasurementConfig measurement;
    /** The client's job-result binder: a failed task reports "failed <error>" to it. */
    final TaskSchedulerTest.Results client = new TaskSchedulerTest.Results();

    /** Applies the config as a config download would. */
    SdkFixture(MeasurementConfig config) {
        measurement = config;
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

    /** Lets the work a test started on the SDK's threads end within that test, where its main-thread posts still run. */
    public static void settle() throws Exception {
        AppGraph.getCurrent().getIoExecutor().submit(() -> { }).get();
        AppGraph.getCurrent().getTaskExecutorService().submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    /** The device's clock moving with real time during each test, for jobs timed by it. */
    static final class RealTimeClock extends ExternalResource {
        private Thread clock;

        @Override
        protected void before() {
            clock = new Thread(() -> {
                long start = System.nanoTime();
                long advanced = 0;
                try {
                    while (true) {
                        Thread.sleep(5);
                        long elapsed = (System.nanoTime() - start) / 1_000_000;
                        ShadowSystemClock.advanceBy(Duration.ofMillis(elapsed - advanced));
                        advanced = elapsed;
                    }
                } catch (InterruptedException stop) {
                    // test over
                }
            });
            clock.start();
        }

        @Override
        protected void after() {
            clock.interrupt();
        }
    }

    /** Runs a config task of these jobs as the SDK does (TaskScheduler, JobFactory's jobs); returns its stored results. */
    List<JobResult> runTask(String taskName, String... jobs) throws Exception {
        AppGraph graph = AppGraph.getCurrent();
        TaskItemConfig task = new TaskItemConfig(taskName, "results", new ScheduleInput(0, 600, 0, 1, false, false, false, ""),
                List.of(jobs), List.of(), List.of(), false, false, "", null);
        graph.configRepository().applyConfig(new ConfigResponse.Success(new Config("2026-12-19", 1, 1, "hash", "",
                measurement, new TaskSchedulerConfig(new TaskConfig(), List.of(task), false))));
        graph.getCollectionConsent().setEnabled(true);
        graph.getBinderRegistry().binders.put(BinderType.JOB_RESULT, client);
        graph.taskScheduler().executeTask(graph.taskMapper().toTask(task));
        List<Long> ids = graph.getMeasurementDao().getIdsByName(taskName);
        for (int i = 0; i < 300 && ids.size() < jobs.length && client.events.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(); // what the jobs post to the main thread runs, as on a device
            ids = graph.getMeasurementDao().getIdsByName(taskName);
        }
        return graph.getMeasurementDao().getByIds(ids);
    }

    /** Runs a SEND_RESULTS task that uploads the stored results to a local back end; returns the uploaded rows. */
    JSONArray sendResults() throws Exception {
        AppGraph graph = AppGraph.getCurrent();
        try (MockWebServer backEnd = new MockWebServer()) {
            backEnd.enqueue(new MockResponse());
            backEnd.start();
            backEnd(backEnd.getPort());
            graph.taskScheduler().executeTask(graph.taskMapper().toTask(new TaskItemConfig("send", "",
                    new ScheduleInput(0, 600, 0, 1, false, false, false, ""), List.of("SEND_RESULTS"), List.of(), List.of(),
                    false, false, "", null)));
            return new JSONObject(backEnd.takeRequest(20, TimeUnit.SECONDS).getBody().readUtf8()).getJSONArray("reports");
        }
    }

    /** Behind the client-key step: the API secret points the SDK's back end at a local server. */
    static void backEnd(int port) throws JSONException {
        AppGraph.getCurrent().getSettings().putString(ConfigResource.KEY_API_SECRET, new JSONObject().put("client_id", "id1")
                .put("client_secret", "s1").put("base_url", "http://127.0.0.1:" + port).toString());
    }

    /** The SDK configured so that its video tests play the one resource at url. */
    static SdkFixture video(String url, long testLength, long globalTimeoutMs) {
        return new SdkFixture(config(new LatencyConfig(), new UdpConfig(), "", new MeasurementConfig.VideoConfig(
                List.of(new MeasurementConfig.VideoResourceItem("RALTATIA", url, "HD", 100)), testLength, globalTimeoutMs,
                10000, 10000, 10000, 10000, true, 0, "", "", "", "", "", false, 50000, 50000, 2500, 5000)));
    }

    static MeasurementConfig config(LatencyConfig latency, UdpConfig udp, String url, MeasurementConfig.VideoConfig video) {
        return new MeasurementConfig(latency, new MeasurementConfig.BackgroundConfig(), udp, video,
                new MeasurementConfig.LocationConfig(), new MeasurementConfig.Settings(url),
                new MeasurementConfig.NetworkSetting(false, ""));
    }
}
