package com.raltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.raltatia.sdk.data.video.ExoPlayerVideoPlayerSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerVideoPlayerSourceTest {

    @Test
    public void playingReportsThePlayerStatesAndTheServersAddress() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(1000)) {
            EventLog events = new EventLog();
            ExoPlayerVideoPlayerSource source = new ExoPlayerVideoPlayerSource(RuntimeEnvironment.getApplication(),
                    new DateFormatHolder(), events, new Handler(Looper.getMainLooper()), new IpHostDetectorImpl(),
                    Runnable::run, new PlayerVideoEventListenerFactory(new ExoPlayerProvider()), new ExoPlayerProvider());
            List<String> calls = new ArrayList<>();
            source.setPlayerCallbacks(new BaseVideoPlayerSource.PlayerCallbacks() {
                public void onError(Throwable error) { calls.add("error"); }
                public void onBuffering() { calls.add("buffering"); }
                public void onReady() { calls.add("ready"); }
                public void onIdle() { calls.add("idle"); }
                public void onInterrupted() { calls.add("interrupted"); }
                public void onPlaybackStarted() { calls.add("started"); }
                public void onPlaybackFinished() { calls.add("finished"); }
            });
            VideoResource resource = new VideoResource(server.url("/down"), 2000);
            source.setVideoResource(resource);
            source.initialise(resource);
            source.play();
            for (int i = 0; i < 100 && !calls.contains("ready"); i++) { // ready once the media's bytes arrive
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            source.stop(false);
            assertEquals(List.of("started", "buffering"), calls.subList(0, 2));
            assertTrue(calls.contains("ready"));
            assertEquals("finished", calls.get(calls.size() - 1));
            assertTrue(events.hasEvent("PLAYER_READY"));
            assertTrue(events.getReport().contains("\"IP\":\"127.0.0.1\""));
        }
    }
}
