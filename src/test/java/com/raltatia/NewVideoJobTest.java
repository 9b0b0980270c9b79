package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewVideoJobTest {

    private RecordingSink run(List<MeasurementConfig.VideoResourceItem> resources) {
        MeasurementConfig config = SdkFixture.config(new LatencyConfig(), new UdpConfig(), "", new MeasurementConfig.VideoConfig(resources, 500, 1000,
                10000, 10000, 10000, 10000, true, 0, "", "", "", "", "", false, 50000, 50000, 2500, 5000));
        SdkFixture f = new SdkFixture(config);
        VideoTestResultProcessor processor = new VideoTestResultProcessor();
        ExoPlayerProvider exoPlayer = new ExoPlayerProvider();
        HeadlessVideoPlayer player = new HeadlessVideoPlayer(new VideoPlayerSourceFactory(f.context,
                new DateFormatHolder(), new EventLogFactory(), null, new IpHostDetectorImpl(),
                Executors.newSingleThreadExecutor(), new PlayerVideoEventListenerFactory(exoPlayer), exoPlayer), processor);
        NewVideoJob job = new NewVideoJob(new VideoResourceFetcher(new YouTubeUrlResourceFetcher(), new CrashReporter()),
                f.store, processor, player, new CrashReporter(), new JobIdFactory());
        RecordingSink sink = new RecordingSink();
        job.setEventSink(sink);
        job.run(6L, "video_task", "endpoint", false);
        return sink;
    }

    @Test
    public void playsTheLocalMediaUntilTheTestLengthEnds() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(1000)) {
            RecordingSink sink = run(Collections.singletonList(
                    new MeasurementConfig.VideoResourceItem("RALTATIA", server.url("/down"), "HD", 100)));
            VideoTestState state = ((VideoTestResult) sink.results.get(0)).getState();
            assertEquals(VideoTestState.Status.INTERRUPTED, state.getStatus());
            assertEquals("127.0.0.1", state.getIp());
            assertEquals(server.url("/down"), state.getUrl());
            assertNotNull(state.getTimeToReadyMs());
            assertTrue(state.getBufferingCount() >= 1);
            assertTrue(state.getEvents().contains("PLAYER_READY"));
        }
    }

    @Test
    public void noResourceFailsTheTask() {
        RecordingSink sink = run(Collections.emptyList());
        assertTrue(sink.results.isEmpty());
        assertEquals(1, sink.errors.size());
    }
}
