package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The VIDEO job, run as a config task of the SDK, playing media from a server on this machine. */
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

    /** A config task with the VIDEO job, run as the SDK runs it; its stored result. */
    private VideoJob.VideoSpeedResult.Complete play(String url) throws Exception {
        return (VideoJob.VideoSpeedResult.Complete) SdkFixture.video(url, 600, 10000).runTask("video_task", "VIDEO").get(0);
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
