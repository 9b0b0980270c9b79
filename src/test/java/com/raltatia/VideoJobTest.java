package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.time.Duration;
import java.util.Collections;

import com.raltatia.sdk.data.job.JobType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The VIDEO job, built as JobFactory builds it, playing media from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    private Thread clock;

    /** The device's clock moves with real time while the video plays. */
    @Before
    public void runClock() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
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

    private VideoJob.VideoSpeedResult.Complete play(String url) throws Exception {
        new SdkFixture(SdkFixture.config(new LatencyConfig(), new UdpConfig(), "", new MeasurementConfig.VideoConfig(
                Collections.singletonList(new MeasurementConfig.VideoResourceItem("RALTATIA", url, "HD", 100)), 600, 10000,
                10000, 10000, 10000, 10000, true, 0, "", "", "", "", "", false, 50000, 50000, 2500, 5000)));
        Job job = new JobFactory(AppGraph.getCurrent()).createTask(JobType.VIDEO, "video_task");
        RecordingSink sink = new RecordingSink();
        job.setEventSink(sink);
        job.run(8L, "video_task", "endpoint", false);
        return (VideoJob.VideoSpeedResult.Complete) sink.results.get(0);
    }

    @Test
    public void playsTheLocalMediaForTheTestLength() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(300_000)) {
            VideoJob.VideoSpeedResult.Complete result = play(server.url("/down"));
            assertTrue(result.getTestCompleted());
            assertEquals(300_000L, result.getBytesReceived());
            assertEquals("127.0.0.1", result.getIp());
            assertEquals("RALTATIA", result.getPlatform());
            assertTrue(result.getTimeToFirstByte() >= 0 && result.getInitialBufferingTime() >= 0);
            assertTrue(result.getPlayingTime() >= 600);
            assertTrue(result.getEvents().contains("PLAYER_READY"));
            MeasurementDao dao = AppGraph.getCurrent().getMeasurementDao();
            dao.insert(result);
            JobResult stored = dao.getByIds(dao.getIdsByName("video_task")).get(0);
            assertEquals(300_000L, ((VideoJob.VideoSpeedResult.Complete) stored).getBytesReceived());
        }
    }

    @Test
    public void aMediaReadErrorEndsTheTestUncompleted() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            VideoJob.VideoSpeedResult.Complete result = play(server.url("/missing"));
            assertFalse(result.getTestCompleted());
            assertTrue(result.getEvents().contains("FileNotFoundException"));
        }
    }
}
