/*
 * Runs the NEW_VIDEO job through SdkFixture against a local server and checks the player events
 * and timings it reports. It also checks how the job fails when the server is down and when no
 * video resource is configured. A JUnit rule advances Robolectric's system clock with real time,
 * so the job's time-based measurements move during the test.
 */
package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltatia.sdk.data.job.JobType;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NEW_VIDEO job, run as a config task of the SDK, playing media from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NewVideoJobTest {
    /**
     * Without it the shadow clock stands still and timed playback would not advance.
     */
    @Rule
    public final SdkFixture.RealTimeClock clock = new SdkFixture.RealTimeClock();

    @Test
    public void startsWhenTheFirstByteArrivesAndFinishesAtTheEndOfTheStream() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(1000)) {
            // Holds back the first byte for 1000 ms, so readiness cannot come sooner; the check
            // below allows 900 ms for timer slack.
            server.firstByteDelayMs = 1000;
            JSONObject video = new JSONObject();
            // A test length of 500 ms and a global timeout of 3000 ms; the single stored result's
            // extras are written into the video object.
            SdkFixture.video(server.url("/down"), 500, 3000).runTask("video_task", "NEW_VIDEO").get(0).applyExtras(video);
            assertTrue(video.getString("video_events").contains("PLAYBACK_FINISHED"));
            assertTrue(video.toString(), video.getLong("video_time_to_ready") >= 900);
            assertEquals("127.0.0.1", video.getString("video_ip"));
            assertEquals(server.url("/down"), video.getString("video_url"));
            assertTrue(video.getInt("video_buffering_count") >= 1);
            assertTrue(video.getString("video_events").contains("PLAYER_READY"));
        }
    }

    @Test
    public void aServerThatIsDownFailsTheTask() throws Exception {
        SpeedTestServer server = new SpeedTestServer(0);
        // Closed before use, so the connection to its URL is refused.
        server.close();
        SdkFixture sdk = SdkFixture.video(server.url("/down"), 500, 3000);
        // runTask stops polling once the client binder has an event, and no row is stored.
        assertTrue(sdk.runTask("video_task", "NEW_VIDEO").isEmpty());
        assertTrue(sdk.client.events.get(0), sdk.client.events.get(0).contains("ConnectException"));
    }

    @Test
    public void noResourceFailsTheTask() {
        // The default video config lists no resources, so the job has nothing to play.
        new SdkFixture(SdkFixture.config(new LatencyConfig(), new UdpConfig(), "", new MeasurementConfig.VideoConfig()));
        Job job = new JobFactory(AppGraph.getCurrent()).createTask(JobType.NEW_VIDEO, "video_task");
        RecordingSink sink = new RecordingSink();
        job.setEventSink(sink);
        job.run(6L, "video_task", "endpoint", false);
        assertTrue(sink.results.isEmpty());
        // Exactly one error and no result reach the sink.
        assertEquals(1, sink.errors.size());
    }
}
