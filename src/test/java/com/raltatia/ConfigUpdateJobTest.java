/*
 * Robolectric tests of the config update path, with a MockWebServer as the back end. The first
 * runs an UPDATE_CONFIG task, then checks the request, the job result and what a newly made
 * ConfigRepositoryImpl reads back. The second points the back end at port 9, with no server
 * started, and expects no results and a failure event. The third reaches the fetch through
 * TaskService's consent intent. SdkFixture.settle runs after each test.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.raltatia.sdk.data.task.TaskService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The UPDATE_CONFIG job fetches the config from the back end (a local server), applies and stores it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateJobTest {
    @After
    public void settle() throws Exception {
        SdkFixture.settle();
    }

    /**
     * Response body for config 42: one task, "core", with jobs PUBLIC_IP then SEND_RESULTS, and a
     * settings url on port 1 of the local host.
     */
    private static final String CONFIG = "{\"content\":{\"lastModifiedAt\":\"2026-12-19\",\"metaId\":3,"
            + "\"config_id\":42,\"config_hash\":\"abc\",\"cohort_id\":\"c1\",\"config\":{"
            + "\"settings\":{\"url\":\"http://127.0.0.1:1/ip\"},"
            + "\"tasks\":[{\"name\":\"core\",\"data_endpoint\":\"results\",\"schedule\":{\"interval_count\":3,"
            + "\"end_time\":3000},\"jobs\":[\"PUBLIC_IP\",\"SEND_RESULTS\"]}]}}}";

    /** An UPDATE_CONFIG task of the config, run through the SDK's scheduler. */
    @Test
    public void fetchesAppliesAndStoresTheConfig() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(CONFIG));
            server.start();
            SdkFixture f = new SdkFixture(MeasurementConfig.defaultConfig());
            AppGraph graph = AppGraph.getCurrent();
            // Points the SDK's back end at the mock server; this must precede runTask so the fetch
            // reaches the server.
            SdkFixture.backEnd(server.getPort());
            List<JobResult> results = f.runTask("config", "UPDATE_CONFIG");

            // Takes the request the job sent; its path must carry the dc_vrs_code query, and its
            // X-CLIENT-ID header must be id1.
            RecordedRequest request = server.takeRequest();
            assertTrue(request.getPath(), request.getPath().startsWith("/config/back?dc_vrs_code="));
            assertEquals("id1", request.getHeader("X-CLIENT-ID"));
            assertEquals(1, results.size());
            assertEquals("UPDATE_CONFIG", results.get(0).getJobName());

            // Applied, and stored: a repository made afresh reads it back.
            assertTrue(graph.getSdkConfig().isConfigured());
            // A new repository over the same graph must find the config, which shows it was stored
            // and not only applied in memory.
            ConfigRepository reloaded = new ConfigRepositoryImpl(graph);
            assertTrue(reloaded.isEnabled());
            assertEquals("http://127.0.0.1:1/ip", reloaded.getMeasurementConfig().getSettings().getUrl());
            TaskItemConfig task = reloaded.getTaskSchedulerConfig().getTaskItemConfigs().get(0);
            assertEquals(List.of("PUBLIC_IP", "SEND_RESULTS"), task.getJobs());
            // Three intervals within an end_time of 3000 give a repeat period of 3000 / 3 = 1000
            // ms.
            assertEquals(1000, new ScheduleInputMapper().convert(task.getSchedule()).getRepeatPeriodInMillis());
            // A positive last-config time shows that the update recorded when it ran.
            assertTrue(reloaded.getLong(com.raltatia.sdk.domain.task.ConfigInitialiser.KEY_LAST_CONFIG_TIME) > 0);
        }
    }

    @Test
    public void backEndDownFailsTheTask() throws Exception {
        SdkFixture f = new SdkFixture(MeasurementConfig.defaultConfig());
        // Nothing listens on port 9, so the fetch fails: the task returns no job results, and the
        // first client event reports the failure.
        SdkFixture.backEnd(9);
        assertTrue(f.runTask("config", "UPDATE_CONFIG").isEmpty());
        assertTrue(f.client.events.get(0).startsWith("failed config update failed"));
    }

    /** With only the API secret stored (the step after the client key), consent fetches the first config and schedules its tasks. */
    @Test
    public void consentWithOnlyTheApiSecretFetchesTheFirstConfigAndSchedulesItsTasks() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // With interval_count 1 the task runs once; an empty response is queued for a second
            // request.
            server.enqueue(new MockResponse().setBody(CONFIG.replace("\"interval_count\":3", "\"interval_count\":1"))); // runs once
            server.enqueue(new MockResponse());
            server.start();
            AppGraph graph = AppGraph.getCurrent();
            graph.init(RuntimeEnvironment.getApplication());
            SdkFixture.backEnd(server.getPort());

            com.raltatia.sdk.domain.RaltatiaSdk.startDataCollection(RuntimeEnvironment.getApplication());
            Intent consent;
            // Skips the services started before the consent intent until that intent is found.
            do { // the app's own start asked first to initialise the SDK with its key
                consent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (!TaskService.ACTION_SET_COLLECTION_CONSENT.equals(consent.getAction()));
            // Creates the service and delivers the consent intent to it, which is what starts the
            // first config fetch.
            Robolectric.buildService(TaskService.class, consent).create().startCommand(0, 1);

            // Waits up to 10 seconds; a null request means consent never led to a fetch.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertTrue(request.getPath(), request.getPath().startsWith("/config/back?"));
            // Waits for an empty task on the IO executor, giving work queued there time to finish
            // before the checks.
            graph.getIoExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
            // 42 is the config_id in the body, and "core" is the task that config declares.
            assertEquals(42, graph.getConfigRepository().getSessionDefault().getConfigId());
            assertEquals("core", graph.taskScheduler().getTaskRepository().getScheduledTasks().get(0).getTaskName());
        }
    }
}
