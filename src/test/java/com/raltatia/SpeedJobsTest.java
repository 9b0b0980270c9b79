package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SpeedJobsTest {
    private Thread clock;

    /** The device's elapsed-realtime clock moves with real time while a test transfers. */
    @Before
    public void runClock() {
        clock = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(5);
                    ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                }
            } catch (InterruptedException stop) {
                // test over
            }
        });
        clock.start();
    }

    @After
    public void stopClock() {
        clock.interrupt();
    }

    private static SdkFixture fixture(List<TestServer> ping, List<TestServer> servers) {
        return fixture(ping, servers, 2000);
    }

    private static SdkFixture fixture(List<TestServer> ping, List<TestServer> servers, int pingTimeoutMs) {
        LatencyConfig latency = new LatencyConfig(ping, servers, servers, 5, 0, pingTimeoutMs, 0, 2, 2, 400, 400, 0, 0, 2);
        MeasurementConfig config = SdkFixture.config(latency, new UdpConfig(), "", new MeasurementConfig.VideoConfig());
        SdkFixture f = new SdkFixture(config);
                return f;
    }

    private static RecordingSink run(SdkFixture f, Job job) {
        RecordingSink sink = new RecordingSink();
        job.setEventSink(sink);
        job.run(5L, "speed_task", "endpoint", false);
        return sink;
    }

    @Test
    public void latencyIsTheLowestMedianOverTheServers() throws Exception {
        try (SpeedTestServer fast = new SpeedTestServer(0); SpeedTestServer slow = new SpeedTestServer(0)) {
            slow.pingDelayMs = 60;
            SdkFixture f = fixture(Arrays.asList(new TestServer(slow.url("/ping"), "slow", 1),
                    new TestServer(fast.url("/ping"), "fast", 2)), Collections.emptyList());
            RecordingSink sink = run(f, latencyJob(f));
            LatencyResult result = (LatencyResult) sink.results.get(0);
            assertEquals(6, fast.pings.get());
            assertEquals(6, slow.pings.get());
            assertEquals(2, result.getItems().size());
            assertTrue(result.getItems().get(0).getMedianLatency() >= 60f);
            assertTrue(result.getLatencyMin() < 60);
            assertEquals(result.getItems(), f.store.samples.get(5L));
        }
    }

    private static LatencyJob latencyJob(SdkFixture f) {
        return new LatencyJob(f.context, f.testFactory(), f.networkState, f.telephonyFactory(),
                new SpeedTestConfigMapper(new CrashReporter()), new LatencyResultItemMapper(), f.store,
                new DateFormatHolder(), new ConnectionSwitcherFactory(f.networkState, f.telephonyFactory()),
                new CrashReporter(), new JobIdFactory());
    }

    @Test
    public void pingsThatTimeOutCountAsLost() throws Exception {
        try (SpeedTestServer stalled = new SpeedTestServer(0)) {
            stalled.pingDelayMs = 1000;
            SdkFixture f = fixture(Collections.singletonList(new TestServer(stalled.url("/ping"), "stalled", 1)),
                    Collections.emptyList(), 200);
            LatencyResult result = (LatencyResult) run(f, latencyJob(f)).results.get(0);
            assertEquals(Integer.valueOf(-1), result.getLatencyMin());
            assertTrue(result.getItems().isEmpty());
        }
    }

    @Test
    public void downloadCountsTheBytesTheServerSent() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(2_000_000)) {
            SdkFixture f = fixture(Collections.emptyList(),
                    Collections.singletonList(new TestServer(server.url("/down"), "local", 1)));
            DownloadSpeedJob job = new DownloadSpeedJob(f.context, f.testFactory(),
                    new SpeedTestConfigMapper(new CrashReporter()), new LatencyResultItemMapper(),
                    new SpeedMeasurementResultMapper(new DateFormatHolder()), f.store, f.telephonyFactory(),
                    f.networkState, new ConnectionSwitcherFactory(f.networkState, f.telephonyFactory()), new JobIdFactory());
            RecordingSink sink = run(f, job);
            DownloadSpeedResult result = (DownloadSpeedResult) sink.results.get(0);
            assertEquals(server.downloaded.get(), result.getDownloadFileSize());
            assertEquals(4_000_000, result.getDownloadFileSize());
            assertEquals("127.0.0.1", result.getDownloadIp());
            Map<String, Object> upload = new DownloadResultUploadMapper().convert(result);
            assertEquals(4_000_000L, upload.get("DOWNLOAD_FILE_SIZE"));
        }
    }

    @Test
    public void uploadCountsTheBytesWrittenToTheServer() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            SdkFixture f = fixture(Collections.emptyList(),
                    Collections.singletonList(new TestServer(server.url("/up"), "local", 1)));
            UploadSpeedJob job = new UploadSpeedJob(f.context, f.testFactory(),
                    new SpeedTestConfigMapper(new CrashReporter()), new LatencyResultItemMapper(), f.store,
                    f.telephonyFactory(), f.networkState, new DateFormatHolder(),
                    new ConnectionSwitcherFactory(f.networkState, f.telephonyFactory()), new CrashReporter(),
                    new JobIdFactory());
            RecordingSink sink = run(f, job);
            UploadResult result = (UploadResult) sink.results.get(0);
            assertTrue(result.getUploadFileSize() > 0);
            long deadline = System.currentTimeMillis() + 5000;
            while (server.uploaded.get() < result.getUploadFileSize() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertTrue(server.uploaded.get() >= result.getUploadFileSize());
            assertTrue(result.getUploadTestDuration() > 0);
            assertEquals("127.0.0.1", result.getUploadIp());
        }
    }

    @Test
    public void serverDownFailsTheDownload() throws Exception {
        SpeedTestServer server = new SpeedTestServer(0);
        String url = server.url("/down");
        server.close();
        SdkFixture f = fixture(Collections.emptyList(), Collections.singletonList(new TestServer(url, "local", 1)));
        DownloadSpeedJob job = new DownloadSpeedJob(f.context, f.testFactory(),
                new SpeedTestConfigMapper(new CrashReporter()), new LatencyResultItemMapper(),
                new SpeedMeasurementResultMapper(new DateFormatHolder()), f.store, f.telephonyFactory(),
                f.networkState, new ConnectionSwitcherFactory(f.networkState, f.telephonyFactory()), new JobIdFactory());
        RecordingSink sink = run(f, job);
        assertTrue(sink.results.isEmpty());
        assertEquals(1, sink.errors.size());
    }
}
