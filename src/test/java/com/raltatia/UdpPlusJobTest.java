package com.raltatia;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UdpPlusJobTest {

    private static MeasurementConfig config(UdpTestConfig test) {
        return SdkFixture.config(new LatencyConfig(), new UdpConfig(Collections.singletonList(test), false, "all"), "",
                new MeasurementConfig.VideoConfig());
    }

    @Test
    public void udpPlusRecordsEveryEchoOfEachPacket() throws Exception {
        try (UdpEchoServer server = new UdpEchoServer(0)) {
            UdpTestConfig test = new UdpTestConfig(2, 0, 10, 25, 100, server.port(), 80, "plus", "127.0.0.1", 100, 2, false);
            SdkFixture f = new SdkFixture(config(test));
            UdpPlusJob job = new UdpPlusJob(f.context, new CrashReporter(), f.testFactory(), new DateFormatHolder(),
                    new JobIdFactory());
            RecordingSink sink = new RecordingSink();
            job.setEventSink(sink);
            job.run(4L, "udpp_task", "endpoint", false);
            UdpPlusResult result = (UdpPlusResult) sink.results.get(0);
            String events = result.getEvents();
            assertEquals(10, events.split("\"SENT\"").length - 1);
            assertEquals(20, events.split("\"RECEIVED\"").length - 1);
            assertEquals("plus", new UdpPlusResultUploadMapper().convert(result).get("UDPP_TEST_NAME"));
        }
    }
}
