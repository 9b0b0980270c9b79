/*
 * Runs the latency, download and upload jobs through SdkFixture against SpeedTestServer instances
 * on the loopback address, then checks both the job result and the row that sendResults produces.
 * fixture builds every config here: it puts the ping list and one server list into a
 * LatencyConfig, and servers narrows that to a single server. Each test closes its servers with
 * try-with-resources, except the server-down test, which closes its server on purpose before the
 * task runs.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LATENCY, DOWNLOAD_SPEED and UPLOAD_SPEED as the SDK runs them: config tasks against local servers, stored and sent. */
@RunWith(RobolectricTestRunner.class)
public class SpeedJobsTest {
    /** The device's elapsed-realtime clock moves with real time while a test transfers. */
    @Rule
    public final SdkFixture.RealTimeClock clock = new SdkFixture.RealTimeClock();

    /**
     * The server list goes into both the second and third positions of LatencyConfig, and
     * pingTimeoutMs into the sixth. The other numbers are the same for every test here, and the
     * config is wrapped with default UDP and video settings and an empty string.
     */
    private static SdkFixture fixture(List<TestServer> ping, List<TestServer> servers, int pingTimeoutMs) {
        LatencyConfig latency = new LatencyConfig(ping, servers, servers, 5, 0, pingTimeoutMs, 0, 2, 2, 400, 400, 0, 0, 2);
        return new SdkFixture(SdkFixture.config(latency, new UdpConfig(), "", new MeasurementConfig.VideoConfig()));
    }

    /**
     * One server named local and no ping list, so download and upload each get exactly one target;
     * the ping timeout stays at 2000 ms.
     */
    private static SdkFixture servers(String url) {
        return fixture(Collections.emptyList(), Collections.singletonList(new TestServer(url, "local", 1)), 2000);
    }

    @Test
    public void latencyIsTheLowestMedianOverTheServers() throws Exception {
        // Port 0 lets each server bind a free port. slow delays every ping by 60 ms while fast
        // answers at once, so the two medians fall on either side of 60.
        try (SpeedTestServer fast = new SpeedTestServer(0); SpeedTestServer slow = new SpeedTestServer(0)) {
            slow.pingDelayMs = 60;
            SdkFixture f = fixture(Arrays.asList(new TestServer(slow.url("/ping"), "slow", 1),
                    new TestServer(fast.url("/ping"), "fast", 2)), Collections.emptyList(), 2000);
            LatencyResult result = (LatencyResult) f.runTask("latency", "LATENCY").get(0);
            // Each handler counts its own pings, so both servers are shown to be pinged six times.
            assertEquals(6, fast.pings.get());
            assertEquals(6, slow.pings.get());
            assertEquals(2, result.getItems().size());
            // The first item carries a median of at least 60 ms, the slow server's delay. The
            // minimum stays under 60, so it comes from the fast server even though that server is
            // listed second.
            assertTrue(result.getItems().get(0).getMedianLatency() >= 60f);
            assertTrue(result.getLatencyMin() < 60);
            // The sent row stores the minimum as an int, and the per-server items as a JSON array
            // inside a string with one entry per server.
            JSONObject row = f.sendResults().getJSONObject(0);
            assertEquals((int) result.getLatencyMin(), row.getInt("LATENCY_MIN"));
            assertEquals(2, new JSONArray(row.getString("LATENCY_SERVERS")).length());
        }
    }

    @Test
    public void pingsThatTimeOutCountAsLost() throws Exception {
        // Each ping stalls for 1000 ms against a 200 ms timeout, so every ping is lost. The result
        // then reports -1 as its minimum and keeps no per-server item.
        try (SpeedTestServer stalled = new SpeedTestServer(0)) {
            stalled.pingDelayMs = 1000;
            SdkFixture f = fixture(Collections.singletonList(new TestServer(stalled.url("/ping"), "stalled", 1)),
                    Collections.emptyList(), 200);
            LatencyResult result = (LatencyResult) f.runTask("latency", "LATENCY").get(0);
            assertEquals(Integer.valueOf(-1), result.getLatencyMin());
            assertTrue(result.getItems().isEmpty());
        }
    }

    @Test
    public void downloadCountsTheBytesTheServerSent() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(2_000_000)) {
            SdkFixture f = servers(server.url("/down"));
            DownloadSpeedResult result = (DownloadSpeedResult) f.runTask("download", "DOWNLOAD_SPEED").get(0);
            // downloaded totals every GET /down body across requests. 4_000_000 is twice the
            // 2_000_000 bytes that one request serves, so the job's file size equals two full
            // bodies as the server counted them.
            assertEquals(server.downloaded.get(), result.getDownloadFileSize());
            assertEquals(4_000_000, result.getDownloadFileSize());
            assertEquals("127.0.0.1", result.getDownloadIp());
            assertEquals(4_000_000L, f.sendResults().getJSONObject(0).getLong("DOWNLOAD_FILE_SIZE"));
        }
    }

    @Test
    public void uploadCountsTheBytesWrittenToTheServer() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            SdkFixture f = servers(server.url("/up"));
            UploadResult result = (UploadResult) f.runTask("upload", "UPLOAD_SPEED").get(0);
            assertTrue(result.getUploadFileSize() > 0);
            // The server counts upload bytes on its own handler thread, so its total can trail the
            // job's result. The loop waits up to 250 × 20 ms = 5 s for it to catch up before
            // comparing.
            for (int i = 0; i < 250 && server.uploaded.get() < result.getUploadFileSize(); i++) {
                Thread.sleep(20);
            }
            assertTrue(server.uploaded.get() >= result.getUploadFileSize());
            assertTrue(result.getUploadTestDuration() > 0);
            assertEquals("127.0.0.1", result.getUploadIp());
            assertEquals(result.getUploadFileSize(), f.sendResults().getJSONObject(0).getLong("UPLOAD_FILE_SIZE"));
        }
    }

    /** A server that is down, or a config with no server, fails the task and stores nothing. */
    @Test
    public void serverDownOrNoServerFailsTheDownload() throws Exception {
        // The server is closed right after its URL is taken, so nothing answers on that port. The
        // task then stores nothing, and the client gets a single failure event.
        SpeedTestServer server = new SpeedTestServer(0);
        String url = server.url("/down");
        server.close();
        SdkFixture f = servers(url);
        assertTrue(f.runTask("download", "DOWNLOAD_SPEED").isEmpty());
        assertEquals(List.of("failed no bytes downloaded"), f.client.events);
        // A fresh fixture with neither ping nor download servers fails with a different message,
        // and again stores nothing.
        f = fixture(Collections.emptyList(), Collections.emptyList(), 2000);
        assertTrue(f.runTask("download", "DOWNLOAD_SPEED").isEmpty());
        assertEquals(List.of("failed no download server"), f.client.events);
    }
}
