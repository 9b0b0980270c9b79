/*
 * Tests the jobs JobFactory builds by name, and how stored results leave the database. Results are
 * uploaded to a MockWebServer back end whose address and client keys come from a stored API
 * secret, and are trimmed to a configured limit. Results are put in the database through
 * MeasurementDao, jobs run directly through the run helper, and the tests check the request, the
 * headers, the rows sent, and which task names stay stored. The failure cases check that results
 * stay stored when consent is missing, the server is down, or the server answers with an error.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltatia.sdk.data.job.JobType;
import com.raltatia.sdk.domain.job.JobState;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs JobFactory builds from the SDK's service locator, and the stored results' way out: send and trim. */
@RunWith(RobolectricTestRunner.class)
public class ResultJobsTest {
    /**
     * A single AppGraph shared by the DAO, the factory, the settings and the mappers, initialised
     * again before each test.
     */
    private final AppGraph graph = AppGraph.getCurrent();
    private MeasurementDao dao;
    private JobFactory factory;

    @Before
    public void setUp() {
        graph.init(RuntimeEnvironment.getApplication());
        dao = graph.getMeasurementDao();
        factory = new JobFactory(graph);
    }

    /**
     * Each run gets a fresh RecordingSink, so errors(job) holds only that run's errors.
     */
    private Job run(String jobName, String taskName) {
        Job job = factory.createTaskByName(jobName, taskName);
        job.setEventSink(new RecordingSink());
        job.run(3L, taskName, "results", false);
        return job;
    }

    private static List<String> errors(Job job) {
        return ((RecordingSink) job.getEventSink()).errors;
    }

    /** Behind the client-key step: the API secret points the SDK at the local server. */
    private void backEnd(int port) throws Exception {
        // The stored secret gives the client id, the secret used to sign, and the base URL the
        // upload goes to.
        graph.getSettings().putString(ConfigResource.KEY_API_SECRET, new JSONObject().put("client_id", "id1")
                .put("client_secret", "s1").put("base_url", "http://127.0.0.1:" + port).toString());
    }

    private static UploadResult upload(String task, long speed) {
        // An upload row stored under the given task name, with the speed in two of its fields and
        // speed − 100 in another.
        return new UploadResult(1, 7, task, "UPLOAD_SPEED", "results", 1000, 40, speed, speed - 100, 100000, null,
                null, null, "127.0.0.1", "localhost", 3, "local", 0, null, 0, speed, speed, 500);
    }

    @Test
    public void factoryBuildsEveryJobTypeByName() {
        // Every JobType builds a job named after the type, except SEND_SINGLE_TASK_RESULT, which
        // is named SEND_RESULTS; an unknown name gives null.
        for (JobType type : JobType.values()) {
            String expected = type == JobType.SEND_SINGLE_TASK_RESULT ? "SEND_RESULTS" : type.name();
            assertEquals(expected, factory.createTaskByName(type.name(), "task").getJobName());
        }
        assertNull(factory.createTaskByName("NO_SUCH_JOB", "task"));
    }

    @Test
    public void sendsStoredResultsAsTheMappersBuildThemAndDropsTheSentOnes() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One response for each of the two send jobs below.
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse());
            server.start();
            backEnd(server.getPort());
            graph.getCollectionConsent().setEnabled(true);
            dao.insert(upload("speeds", 8000));
            // An event stored under "trim"; after both sends it is the only name left.
            dao.insert(new TaskEvent(9, "trim", 3000, "TRIM_DATABASE_TABLES"));
            // DAILY's own results are used alongside the hand-built ones, so the expected rows
            // come from real and built results alike.
            List<JobResult> rest = new ArrayList<>(((RecordingSink) run("DAILY", "daily").getEventSink()).results);
            rest.addAll(List.of(new UdpPlusResult(2, 8, "udp", "UDP_PLUS", "results", 2000, "echo", "[]"),
                    new DownloadSpeedResult(3, 10, "dl", "DOWNLOAD_SPEED", "results", 2100, 30, 9000, 8800, 200000,
                            "[100000,200000]", "[400,800]", "127.0.0.1", "localhost", 2, "local", null, 0, 800, 1),
                    new LatencyResult(4, 11, "lat", "LATENCY", "results", 2200, 1, 12,
                            List.of(new LatencyResultItem("local", "http://127.0.0.1/", null, 12f, List.of(11f, 12f, 14f))), null),
                    new UdpJobResult(5, 12, "udp2", "UDP", "results", 2300, 4, 3, 1, 2.5, "[]", "127.0.0.1", "localhost",
                            new UdpStats(List.of(1L, 2L, 3L, 4L), 100, 1, 80), new UdpStats(List.of(5L, 6L, 7L), 100, 1, 80),
                            false, false, null, "echo4"),
                    new TracerouteResult(6, 13, "trace", "TRACEROUTE", "results", 2400, "localhost", "127.0.0.1",
                            "[{\"ip\":\"127.0.0.1\"}]", 1, true, null)));
            rest.forEach(dao::insert);

            // One task's results only: the upload row is the mapper's, signed with the client secret.
            assertEquals(JobState.FINISHED, run("SEND_SINGLE_TASK_RESULT", "speeds").getState());
            RecordedRequest request = server.takeRequest();
            assertEquals("/results", request.getPath());
            assertEquals("id1", request.getHeader("X-CLIENT-ID"));
            String body = request.getBody().readUtf8();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("s1".getBytes(), "HmacSHA256"));
            // The signature is HMAC-SHA256 of the exact body with the client secret, written as
            // lowercase hex padded to 64 digits.
            assertEquals(String.format("%064x", new BigInteger(1, mac.doFinal(body.getBytes()))), request.getHeader("X-SIGNATURE"));
            JSONObject sent = new JSONObject(body);
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                    sent.getJSONObject("installation").getString("PACKAGE_NAME"));
            assertEquals(8000, sent.getJSONArray("reports").getJSONObject(0).getLong("UPLOAD_SPEED"));
            // Only the "speeds" rows were sent and removed; the "udp" row waits for the next send.
            assertEquals(0, dao.getIdsByName("speeds").size());
            assertEquals(1, dao.getIdsByName("udp").size());

            // All the rest: a result without a data endpoint is not uploaded and stays stored.
            assertEquals(JobState.FINISHED, run("SEND_RESULTS", "sender").getState());
            JSONArray rows = new JSONObject(server.takeRequest().getBody().readUtf8()).getJSONArray("reports");
            JSONArray expected = new JSONArray();
            // The same mapper builds the expected rows from the same results.
            graph.getSendJobResultDataMapper().appendReports(expected, rest);
            // Compared as sets of row strings, so the order of the rows does not matter.
            assertEquals(rowsOf(expected), rowsOf(rows));
            assertEquals(List.of("trim"), dao.getAllNames());
            // Seven is the number of rows uploaded by both sends together.
            assertEquals(7, graph.getSentResultsRepository().getIds().size());
        }
    }

    private static Set<String> rowsOf(JSONArray rows) throws Exception {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < rows.length(); i++) {
            set.add(rows.getJSONObject(i).toString());
        }
        return set;
    }

    @Test
    public void aTasksCoreResultsOfDifferentSizesGiveOneRowPerSnapshot() throws Exception {
        MultiResultItem core = (MultiResultItem) ((RecordingSink) run("CORE", "core").getEventSink()).results.get(0);
        CoreResultItem snapshot = core.getResults().get(0);
        factory.createTaskByName("SEND_RESULTS", "sender");
        // Two CORE results of the same task, with three snapshots and two snapshots, give three
        // rows.
        JSONObject body = new JSONObject(graph.getSendJobResultDataMapper().convert(List.of(
                new MultiResultItem(1, 3, "core", "CORE", "results", 1000, List.of(snapshot, snapshot, snapshot)),
                new MultiResultItem(2, 3, "core", "CORE", "results", 1000, List.of(snapshot, snapshot)))));
        assertEquals(3, body.getJSONArray("reports").length());
    }

    @Test
    public void keepsTheResultsWithoutConsentOrWhenTheServerIsDownOrRefusesThem() throws Exception {
        MockWebServer server = new MockWebServer();
        // Started only to get a port, then shut down so that uploads to it are refused.
        server.start();
        int port = server.getPort();
        server.shutdown();
        backEnd(port);
        dao.insert(upload("speeds", 8000));

        // Without consent the job stops before any upload.
        assertEquals(List.of("no collection consent"), errors(run("SEND_RESULTS", "sender")));
        graph.getCollectionConsent().setEnabled(true);
        Job send = run("SEND_RESULTS", "sender");
        assertEquals(List.of("upload failed"), errors(send));
        // A refused upload leaves the job in ERROR and the row stored.
        assertEquals(JobState.ERROR, send.getState());
        assertEquals(1, dao.getIdsByName("speeds").size());

        // A back end that answers with an error status took nothing either.
        try (MockWebServer refusing = new MockWebServer()) {
            // A 500 answer is treated as a failed upload, so the row stays stored.
            refusing.enqueue(new MockResponse().setResponseCode(500));
            refusing.start();
            backEnd(refusing.getPort());
            assertEquals(List.of("upload failed"), errors(run("SEND_RESULTS", "sender")));
            assertEquals(1, dao.getIdsByName("speeds").size());
        }
    }

    @Test
    public void trimKeepsTheNewestResultsUpToTheConfiguredLimit() throws Exception {
        Config base = Config.Companion.createDefault();
        // The default config with retention set to 2.
        graph.configRepository().applyConfig(new ConfigResponse.Success(new Config(base.getLastModifiedAt(),
                base.getMetaId(), base.getConfigId(), base.getConfigHash(), base.getCohortId(), base.getMeasurementConfig(),
                new TaskSchedulerConfig(new TaskConfig(new CrossTaskDelayConfig(), new RetentionConfig(2)),
                        base.getTaskSchedulerConfig().getTaskItemConfigs(), false))));
        // Four rows inserted in order, speeds1000 to speeds4000.
        for (long speed = 1000; speed <= 4000; speed += 1000) {
            dao.insert(upload("speeds" + speed, speed));
        }

        assertEquals(JobState.FINISHED, run("TRIM_DATABASE_TABLES", "trim").getState());
        // Trimming keeps the last two inserted and removes the first two.
        assertEquals(List.of("speeds3000", "speeds4000"), dao.getAllNames());
    }
}
