package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raltatia.sdk.domain.ConfigUpdater;
import com.raltatia.sdk.domain.job.JobState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The UPDATE_CONFIG job fetches the config from the back end (a local server), applies and stores it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateJobTest {
    private static final String CONFIG = "{\"content\":{\"lastModifiedAt\":\"2026-12-19\",\"metaId\":3,"
            + "\"config_id\":42,\"config_hash\":\"abc\",\"cohort_id\":\"c1\",\"config\":{"
            + "\"settings\":{\"url\":\"http://127.0.0.1:1/ip\"},"
            + "\"tasks\":[{\"name\":\"core\",\"data_endpoint\":\"results\",\"schedule\":{\"interval_count\":3,"
            + "\"end_time\":3000},\"jobs\":[\"PUBLIC_IP\",\"SEND_RESULTS\"]}]}}}";

    @Test
    public void fetchesAppliesAndStoresTheConfig() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(CONFIG));
            server.start();
            Application app = RuntimeEnvironment.getApplication();
            AppGraph graph = AppGraph.getCurrent();
            graph.init(app);
            // Behind the client-key step: the API secret points the SDK at this machine.
            graph.getSettings().putString(ConfigResource.KEY_API_SECRET, new JSONObject()
                    .put("client_id", "id1").put("client_secret", "s1")
                    .put("base_url", "http://127.0.0.1:" + server.getPort()).toString());

            ConfigUpdater updater = new ConfigUpdater(graph.getConfigRepository(), graph.getConfigResource(),
                    graph.getConfigInitialiser(), graph.getApplicationConfig(), graph.getMeasurementComponents());
            UpdateConfigJob job = new UpdateConfigJob(updater, new DateFormatHolder(), new JobIdFactory());
            List<JobResult> results = new ArrayList<>();
            job.setEventSink(new EventSink() {
                public void logEvent(String s) { }
                public void logEventWithParams(String s, JobResult r) { results.add(r); }
                public void onStart(String s) { }
                public void reportError(String s, JobResult r) { }
                public void setProperty(String s, String v) { }
            });
            job.run(7, "config", "", false);

            RecordedRequest request = server.takeRequest();
            assertTrue(request.getPath(), request.getPath().startsWith("/config/back?dc_vrs_code="));
            assertEquals("id1", request.getHeader("X-CLIENT-ID"));
            assertEquals(JobState.FINISHED, job.getState());
            assertEquals(1, results.size());
            assertEquals("UPDATE_CONFIG", results.get(0).getJobName());

            // Applied, and stored: a repository made afresh reads it back.
            assertTrue(graph.getSdkConfig().isConfigured());
            ConfigRepository reloaded = new ConfigRepositoryImpl(graph);
            assertTrue(reloaded.isEnabled());
            assertEquals("http://127.0.0.1:1/ip", reloaded.getNetworkInfo().getSettings().getUrl());
            TaskItemConfig task = reloaded.getLocationSource().getTaskItemConfigs().get(0);
            assertEquals(List.of("PUBLIC_IP", "SEND_RESULTS"), task.getJobs());
            assertEquals(1000, new ScheduleInputMapper().convert(task.getSchedule()).getRepeatPeriodInMillis());
            assertTrue(reloaded.getLong(com.raltatia.sdk.domain.task.ConfigInitialiser.KEY_LAST_CONFIG_TIME) > 0);
        }
    }

    /** Starting data collection asks the back end for the config. */
    @Test
    public void startingDataCollectionFetchesTheConfig() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(CONFIG));
            server.start();
            AppGraph graph = AppGraph.getCurrent();
            graph.init(RuntimeEnvironment.getApplication());
            graph.getSettings().putString(ConfigResource.KEY_API_SECRET, new JSONObject()
                    .put("client_id", "id1").put("client_secret", "s1")
                    .put("base_url", "http://127.0.0.1:" + server.getPort()).toString());

            com.raltatia.sdk.domain.RaltatiaSdkInternal.INSTANCE.startDataCollection(RuntimeEnvironment.getApplication());

            assertNotNull(server.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS));
            graph.getIoExecutor().submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(graph.getSdkConfig().isConfigured());
            assertEquals(42, graph.getConfigRepository().getSessionDefault().getConfigId());
        }
    }
}
