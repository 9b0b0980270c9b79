/*
 * Plays media served by SpeedTestServer through the VIDEO job and checks the timing, byte and
 * event fields of the Complete result. play runs the job as a config task through
 * SdkFixture.video. The stop test instead builds the job itself and runs it on its own thread with
 * a recording sink. The network-state permission is granted before each test.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.raltatia.sdk.data.job.JobType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The VIDEO job, run as a config task of the SDK, playing media from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    /** The device's clock moves with real time while the video plays. */
    @Rule
    public final SdkFixture.RealTimeClock clock = new SdkFixture.RealTimeClock();

    @Before
    public void grantNetworkState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** A config task with the VIDEO job, run as the SDK runs it; its stored result. */
    private VideoJob.VideoSpeedResult.Complete play(String url, long globalTimeoutMs) throws Exception {
        // Every test here expects the Complete variant, even when the test did not complete.
        return (VideoJob.VideoSpeedResult.Complete) SdkFixture.video(url, 600, globalTimeoutMs).runTask("video_task", "VIDEO").get(0);
    }

    @Test
    public void playsTheLocalMediaForTheTestLengthFromItsFirstByte() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(300_000)) {
            // The first byte comes after 1000 ms; the checks below use 900 to leave 100 ms of
            // slack.
            server.firstByteDelayMs = 1000;
            VideoJob.VideoSpeedResult.Complete result = play(server.url("/down"), 10000);
            assertTrue(result.getTestCompleted());
            // All 300_000 bytes that the server sent are counted.
            assertEquals(300_000L, result.getBytesReceived());
            assertEquals("127.0.0.1", result.getIp());
            assertEquals("RALTATIA", result.getPlatform());
            assertTrue(result.getTimeToFirstFrame() + " ms", result.getTimeToFirstFrame() >= 900);
            assertTrue(result.getTimeToFirstByte() >= 900 && result.getInitialBufferingTime() >= 900);
            assertTrue(result.getPlayingTime() >= 600);
            assertEquals(-1, result.getDroppedFrames()); // the player does not count them
            assertTrue(result.getEvents().contains("PLAYER_READY"));
        }
    }

    @Test
    public void aMediaReadErrorEndsTheTestUncompletedWithoutAFirstFrame() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(0)) {
            // No context serves /missing, so HttpServer answers 404. The job records a
            // FileNotFoundException in its events and never reaches a first frame.
            VideoJob.VideoSpeedResult.Complete result = play(server.url("/missing"), 10000);
            assertFalse(result.getTestCompleted());
            assertEquals(-1, result.getTimeToFirstFrame());
            assertTrue(result.getEvents().contains("FileNotFoundException"));
        }
    }

    /** The global timeout ends the test before the first byte; the media connection fails after it. */
    @Test
    public void aConnectionFailingAfterTheTestEndedIsNoCrash() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception escaping any thread during the test is collected here instead, and the
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            try (SpeedTestServer server = new SpeedTestServer(1000)) {
                // The first byte comes after 3000 ms but the global timeout is 300 ms, so the test
                // ends while the media connection is still waiting.
                server.firstByteDelayMs = 3000;
                VideoJob.VideoSpeedResult.Complete result = play(server.url("/down"), 300);
                assertFalse(result.getTestCompleted());
                assertEquals(-1, result.getTimeToFirstFrame());
            } // the server goes down with the connection open
            // Waits up to 5 s for each VIDEO-LOADER-THREAD, so any failure on that thread after
            // the server closed reaches uncaught before the check.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("VIDEO-LOADER-THREAD")) {
                    thread.join(5000);
                }
            }
            assertEquals(List.of(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** The task stopped while the video plays: the stopped test's result is reported once. */
    @Test
    public void aTestStoppedWhilePlayingIsReportedOnce() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(300_000)) {
            // Only the fixture is set up here; the job is created directly so the test can stop it
            // from outside.
            SdkFixture.video(server.url("/down"), 60_000, 60_000);
            Job job = new JobFactory(AppGraph.getCurrent()).createTask(JobType.VIDEO, "video_task");
            RecordingSink sink = new RecordingSink();
            job.setEventSink(sink);
            // run blocks until the test ends, so it goes on its own thread, leaving the test
            // thread free to stop it.
            Thread run = new Thread(() -> job.run(6L, "video_task", "endpoint", false));
            run.start();
            // Polls up to 300 × 100 ms = 30 s for the first progress event. It idles the
            // Robolectric main looper each time so that work posted to the main thread runs.
            for (int i = 0; i < 300 && sink.progress.isEmpty(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // Stops with the same id, 6, and task name the run started with; the join then allows
            // 20 s for the run to return.
            job.stop(6L, "video_task");
            run.join(20_000);
            // Exactly one result and no error, so stopping reports the test's result once.
            assertEquals(1, sink.results.size());
            assertEquals(List.of(), sink.errors);
        }
    }
}
