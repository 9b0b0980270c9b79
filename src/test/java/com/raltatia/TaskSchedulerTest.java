/*
 * Drives the SDK's task scheduling end to end under Robolectric. configure applies a config
 * holding one PUBLIC_IP task aimed at a URL, usually a SpeedTestServer /ip endpoint. Each test
 * then starts that task a different way: through the consent service intent, a direct executeTask
 * call, a service execute request, or the initialise and reschedule commands. Results are checked
 * in the measurement DAO, which storedResults polls because jobs finish on other threads. State
 * lives in the current AppGraph, which the tests reach through graph.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.location.LocationManager;

import com.raltatia.sdk.data.task.TaskService;
import com.raltatia.sdk.ui.binder.BinderType;
import com.raltatia.sdk.data.task.command.DisableSdkCommand;
import com.raltatia.sdk.data.task.command.InitialiseTasksCommand;
import com.raltatia.sdk.data.task.command.RescheduleTasksCommand;
import com.raltatia.sdk.data.task.command.StopTaskCommand;
import com.raltatia.sdk.domain.RaltatiaSdk;
import com.raltatia.sdk.domain.RaltatiaSdkInternal;
import com.raltatia.sdk.domain.task.TaskState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The SDK's scheduler: a config's tasks scheduled from the public calls, their jobs run and their results stored. */
@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    /**
     * JUnit runs this after every test, whether the test passed or failed.
     */
    @After
    public void settle() throws Exception {
        SdkFixture.settle();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; configure calls init on it with the Robolectric application
     * before applying a config.
     */
    private final AppGraph graph = AppGraph.getCurrent();

    /** Applies a config with one PUBLIC_IP task (public IP asked of [url], execution triggers by name). */
    private void configure(String url, ScheduleInput schedule, String... executionTriggers) throws Exception {
        graph.init(app);
        // The task is named ip_task and reports to the results endpoint, and storedResults looks
        // results up by that name. The execution triggers come straight from the caller.
        TaskItemConfig task = new TaskItemConfig("ip_task", "results", schedule, List.of("PUBLIC_IP"),
                List.of(executionTriggers), Collections.emptyList(), false, false, "", null);
        // The URL is the only non-default part of the measurement config; the latency, UDP and
        // video parts keep their defaults.
        graph.configRepository().applyConfig(new ConfigResponse.Success(new Config("2026-12-19", 1, 1, "hash", "",
                SdkFixture.config(new LatencyConfig(), new UdpConfig(), url, new MeasurementConfig.VideoConfig()),
                new TaskSchedulerConfig(new TaskConfig(), List.of(task), false))));
    }

    /**
     * Polls the DAO every 100 ms, up to 100 times (about 10 s), until at least count ids exist
     * under ip_task. It returns whatever it last saw, so callers assert the exact size themselves.
     */
    private List<Long> storedResults(int count) throws InterruptedException {
        List<Long> ids = graph.getMeasurementDao().getIdsByName("ip_task");
        for (int i = 0; i < 100 && ids.size() < count; i++) {
            Thread.sleep(100);
            ids = graph.getMeasurementDao().getIdsByName("ip_task");
        }
        return ids;
    }

    @Test
    public void startDataCollectionSchedulesTheConfigTaskAndStoresEachRunsResult() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            // Two runs, 300 ms apart.
            configure(server.url("/ip"), new ScheduleInput(0, 600, 0, 2, false, false, false, ""));
            // Under Robolectric, started services are only recorded. The loop skips other started
            // intents until it finds the consent one, then runs TaskService on that intent by
            // hand.
            RaltatiaSdk.startDataCollection(app);
            Intent consent = shadowOf(app).getNextStartedService();
            while (!TaskService.ACTION_SET_COLLECTION_CONSENT.equals(consent.getAction())) {
                consent = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(TaskService.class, consent).create().startCommand(0, 1);

            List<Long> ids = storedResults(2);
            assertEquals(2, ids.size());
            JobResult result = graph.getMeasurementDao().getByIds(ids).get(0);
            assertEquals("PUBLIC_IP", result.getJobType());
            assertEquals("results", result.getDataEndpoint());
            // Waiting past both runs and still seeing two ids shows that no third run follows.
            Thread.sleep(500);
            assertEquals(2, storedResults(2).size());
            // Each run's summary (traffic, network, battery) is kept.
            assertEquals(2, ShadowLog.getLogsForTag("RaltatiaSdk").stream()
                    .filter(log -> log.msg.startsWith("Task run: TaskSummary(taskName=ip_task, executionCount=")).count());
        }
    }

    @Test
    public void aCallbackGivenToExecuteTaskHearsWhenTheTaskFinishes() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            configure(server.url("/ip"), new ScheduleInput(0, 600, 0, 1, false, false, false, ""));
            // Consent is set directly here, skipping the service path used in the test above.
            graph.getCollectionConsent().setEnabled(true);
            ScheduledTask task = graph.taskMapper().toTask(graph.configRepository().getSessionDefault()
                    .getTaskSchedulerConfig().getTaskItemConfigs().get(0));
            List<Long> finished = new CopyOnWriteArrayList<>();
            // The static executeTask is given a callback that receives a Long. The list is
            // copy-on-write because the callback may arrive on another thread while the test reads
            // it.
            TaskScheduler.executeTask(graph.taskScheduler(), task, finished::add, false);
            assertEquals(1, storedResults(1).size());
            // The stored result can appear before the callback fires, so the callback gets its own
            // wait of up to 10 s.
            for (int i = 0; i < 100 && finished.isEmpty(); i++) Thread.sleep(100);
            assertEquals(1, finished.size());
        }
    }

    @Test
    public void stopTaskDropsAScheduledTaskAndNoTaskRunsWithoutConsentOrOnceTheSdkIsDisabled() throws Exception {
        // No server is started here: each step below checks only whether the task store holds the
        // task.
        configure("http://127.0.0.1:9/ip", new ScheduleInput(3_600_000, 7_200_000, 0, 1, false, false, false, ""));
        graph.getCollectionConsent().setEnabled(true);
        ScheduledTask task = graph.taskMapper().toTask(graph.configRepository().getSessionDefault()
                .getTaskSchedulerConfig().getTaskItemConfigs().get(0));
        graph.taskScheduler().executeTask(task);
        assertTrue(graph.getTaskStore().containsTask(task));

        // Stopping by task name removes the scheduled task from the store.
        new StopTaskCommand(graph, "ip_task").run();
        assertFalse(graph.getTaskStore().containsTask(task));

        // With consent off, executeTask adds nothing to the store.
        graph.getCollectionConsent().setEnabled(false);
        graph.taskScheduler().executeTask(task);
        assertFalse(graph.getTaskStore().containsTask(task));

        graph.getCollectionConsent().setEnabled(true);
        // Consent is back on, so the disabled SDK is the only thing left that could keep
        // startDataCollection from scheduling the task.
        new DisableSdkCommand(graph).run();
        assertFalse(RaltatiaSdkInternal.INSTANCE.isSdkEnabled());
        RaltatiaSdkInternal.INSTANCE.startDataCollection(app);
        // Submitting a no-op and waiting up to 10 s for it gives work that startDataCollection
        // queued on the IO executor a chance to run before the store is checked.
        graph.getIoExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        assertFalse(graph.getTaskStore().containsTask(task));
    }

    /** A client's job-result binder. */
    static final class Results extends Binder implements ResultListener<JobResult> {
        /**
         * Copy-on-write because the test reads the list while callbacks may still be arriving.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        @Override public void onTestStarted(String taskId) { events.add("started " + taskId); }
        @Override public void onTestFinished(String taskId, JobResult result) { events.add("finished " + taskId + " " + result.getJobType()); }
        @Override public void onTestResult(String taskId, String testName, JobResult result) { }
        @Override public void onTestFailed(String taskId, String id, String message) { events.add("failed " + message); }
        @Override public void onTestCancelled(String taskId) { }
        @Override public void onTestError(String taskId, String id, JobResult result) { }
    }

    @Test
    public void aScheduleTaskRequestRunsAManualTaskWithoutConsentAndReportsOnlyToTheClient() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            configure(server.url("/ip"), new ScheduleInput());
            Results results = new Results();
            // The client binder is registered directly under JOB_RESULT; consent is never enabled
            // in this test.
            graph.getBinderRegistry().binders.put(BinderType.JOB_RESULT, results);
            // A SCHEDULE_TASK execute request names the job type and a task name that the config
            // does not contain.
            Intent request = new Intent(app, TaskService.class).setAction(TaskService.ACTION_EXECUTE)
                    .putExtra(TaskService.EXTRA_EXECUTION_TYPE, "SCHEDULE_TASK").putExtra(TaskService.EXTRA_JOB_NAME, "PUBLIC_IP")
                    .putExtra(TaskService.EXTRA_TASK_NAME, "custom_ip");
            Robolectric.buildService(TaskService.class, request).create().startCommand(0, 1);
            // Waits up to 10 s for both the started and the finished events.
            for (int i = 0; i < 100 && results.events.size() < 2; i++) Thread.sleep(100);

            assertEquals(List.of("started custom_ip", "finished custom_ip PUBLIC_IP"), results.events);
            // Nothing is stored under custom_ip, so the result reached only the client.
            assertTrue(graph.getMeasurementDao().getIdsByName("custom_ip").isEmpty());
        }
    }

    @Test
    public void aTaskWaitsForItsLocationTriggerAndRunsOnceRescheduledWithLocationOn() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            // The task's only execution trigger is LOCATION_ENABLED_MANDATORY, with a default
            // schedule.
            configure(server.url("/ip"), new ScheduleInput(), "LOCATION_ENABLED_MANDATORY");
            graph.getCollectionConsent().setEnabled(true);
            LocationManager locations = app.getSystemService(LocationManager.class);
            shadowOf(locations).setLocationEnabled(false);
            // With location off, initialising leaves the task waiting for its trigger instead of
            // running it.
            new InitialiseTasksCommand(graph).run();
            assertEquals(TaskState.WAITING_FOR_TRIGGERS, graph.getTaskStore().getScheduledTasks().get(0).getState());

            shadowOf(locations).setLocationEnabled(true);
            // Both the location switch and the network provider are on before rescheduling, after
            // which the task runs and stores one result.
            shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            new RescheduleTasksCommand(graph).run();
            assertEquals(1, storedResults(1).size());
        }
    }
}
