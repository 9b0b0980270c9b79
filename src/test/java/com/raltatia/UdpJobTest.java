package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UdpJobTest {

    private static MeasurementConfig config(UdpTestConfig test) {
        return SdkFixture.config(new LatencyConfig(), new UdpConfig(Collections.singletonList(test), false, "all"), "", new MeasurementConfig.VideoConfig());
    }

    private RecordingSink run(int port) {
        UdpTestConfig test = new UdpTestConfig(1, 0, 20, 25, 100, port, 80, "echo", "127.0.0.1", 100, 1, false);
        MeasurementConfig config = SdkFixture.config(new LatencyConfig(), new UdpConfig(Collections.singletonList(test), false, "all"), "", new MeasurementConfig.VideoConfig());
        SdkFixture f = new SdkFixture(config);
        UdpJob job = new UdpJob(f.context, f.testFactory(), new DateFormatHolder(), f.timeProvider(),
                f.telephonyFactory(), new CrashReporter(), f.store, new JobIdFactory());
        RecordingSink sink = new RecordingSink();
        job.setEventSink(sink);
        job.run(3L, "udp_task", "endpoint", false);
        return sink;
    }

    @Test
    public void echoThatDropsEveryFourthPacketGivesQuarterLoss() throws Exception {
        try (UdpEchoServer server = new UdpEchoServer(4)) {
            RecordingSink sink = run(server.port());
            UdpJobResult result = (UdpJobResult) sink.results.get(0);
            assertEquals(20, result.getPacketsSent());
            assertEquals(15, result.getPacketsReceived());
            assertEquals(5, result.getPacketLossCount());
            assertNotNull(result.getMeanRoundTripTime());
            assertEquals("127.0.0.1", result.getIp());
            assertEquals(35, sink.progress.size());
            java.util.Map<String, Object> upload = new UdpResultUploadMapper().convert(result);
            assertEquals(20, upload.get("UDP_PACKETS_SENT"));
            assertEquals(15, new org.json.JSONArray((String) upload.get("UDP_RECEIVED_TIMES")).length());
        }
    }

    @Test
    public void serverDownReceivesNothing() throws Exception {
        UdpEchoServer server = new UdpEchoServer(0);
        int port = server.port();
        server.close();
        RecordingSink sink = run(port);
        UdpJobResult result = (UdpJobResult) sink.results.get(0);
        assertEquals(0, result.getPacketsReceived());
        assertTrue(result.getPacketLossCount() > 0 || result.getPacketsSent() < 20);
    }
}
