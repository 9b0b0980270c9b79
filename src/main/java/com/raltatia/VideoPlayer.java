package com.raltatia;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.raltatia.sdk.common.measurements.videotest.VideoMeasurementResult;
import com.raltatia.sdk.common.measurements.videotest.VideoMeasurementStatus;
import com.raltatia.sdk.common.measurements.videotest.customexoplayer.MediaSourceType;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The old video test: plays one resource for the test length on its handler thread, times the
 * player's loading, buffering and playing, counts the media bytes, and hands the
 * VideoMeasurementResult to its listener once, when the test ends (played out, timed out, stopped
 * or failed). Times are SystemClock.uptimeMillis, as the job sets startTime.
 */
public abstract class VideoPlayer {

    public interface TestListener {
        void onPlayerCreated(ExoPlayer player);
    }

    @Nullable
    public volatile VideoTestListener listener;
    public final AtomicBoolean isFinished = new AtomicBoolean(false);
    public final ExoPlayerProvider exoPlayerVersionChecker;
    public final NetworkStateProvider connectivityRepository;
    public final ServiceStateMonitor phoneStateListenerManager;
    public final EventLogger eventHelper;
    public final HandlerThread handlerThread;
    public VideoTestConfig videoTestConfig;
    public long testLength;
    public int[] bufferDurations;
    public boolean customBufferingEnabled;
    public String platform;
    public String scrubbingStrategy;
    public String url;
    public long startTime;
    public long initialisationStartTime;
    public long globalTimeoutMs;
    public long initialisationTimeoutMs;
    public long bufferingTimeoutMs;
    public long videoInfoRequestTimeoutMs;
    public Thread progressThread;
    public final Runnable progressRunnable = new ProgressRunnable();
    public ConnectionMonitor connectionMonitor;
    public TrafficStatsMonitor trafficStatsMonitor;
    public CountDownTimer loadingTimer;
    public CountDownTimer bufferingTimer;
    public CountDownTimer globalTimer;
    public long loadingTimeLeft;
    public long bufferingTimeLeft;
    /** 0 while running; 1 loading timeout, 2 buffering timeout, 3 global timeout, 4 stopped, 5 error. */
    public volatile int stopReason;

    public final VideoMeasurementResult result = new VideoMeasurementResult();
    /** Set when the player first reports READY and starts playing; 0 before. */
    public volatile long playStartTime;
    public volatile long stallStartTime;
    public volatile int lastPlaybackState = -1;
    @Nullable
    public volatile String error;

    public VideoPlayer(ExoPlayerProvider exoPlayerVersionChecker, NetworkStateProvider connectivityRepository,
                       ServiceStateMonitor phoneStateListenerManager, EventLogger eventHelper) {
        this.exoPlayerVersionChecker = exoPlayerVersionChecker;
        this.connectivityRepository = connectivityRepository;
        this.phoneStateListenerManager = phoneStateListenerManager;
        this.eventHelper = eventHelper;
        handlerThread = new HandlerThread("VIDEO-PLAYER-THREAD");
        handlerThread.start();
    }

    /** Builds the ExoPlayer on the handler thread and starts the loading timeout. */
    public abstract void preparePlayer();

    public abstract void initialisePlayer();

    public abstract void startPlayback(VideoUrl videoSource);

    /** Stops and releases the ExoPlayer. */
    public abstract void stop();

    public static long now() {
        return SystemClock.uptimeMillis();
    }

    /** A null source or one without a URL has no type. */
    @Nullable
    public MediaSourceType getMediaSourceType(VideoUrl videoSource) {
        if (!videoSource.hasUrl()) {
            return null;
        }
        String path = videoSource.url.toLowerCase(Locale.US);
        if (path.contains(".mpd")) {
            return MediaSourceType.DASH;
        }
        if (path.contains(".m3u8")) {
            return MediaSourceType.HLS;
        }
        return MediaSourceType.PROGRESSIVE;
    }

    /** Records the event at the time since the test started, with its value when there is one. */
    public void addEvent(String name, @Nullable Object value) {
        eventHelper.startSegment(name, value == null ? null
                : new TimedEvent.Attribute[]{new TimedEvent.Attribute("VALUE", value)}, now() - startTime);
    }

    public void reportError(String error) {
        this.error = error;
        addEvent("ERROR", error);
        VideoTestListener l = listener;
        if (l != null) {
            l.onError(error);
        }
    }

    public void recordError(String error) {
        this.error = error;
    }

    public void handlePlayerError() {
        reportError(error == null ? "PLAYER_ERROR" : error);
        stopReason = 5;
        stop();
        handleStop(5);
    }

    /** Playback position: the time played since the player got ready, less the stalls. */
    public long getPosition() {
        long started = playStartTime;
        if (started == 0) {
            return 0;
        }
        long stall = stallStartTime;
        long end = stall > 0 ? stall : now();
        return Math.max(0, end - started - (result.stallingTime < 0 ? 0 : result.stallingTime));
    }

    public void handleBufferingStarted() {
        lastPlaybackState = Player.STATE_BUFFERING;
        // Buffering before the first READY is the initial loading, not a stall.
        if (playStartTime == 0 || stallStartTime > 0) {
            return;
        }
        stallStartTime = now();
        result.stallingCount = Math.max(result.stallingCount, 0) + 1;
        addEvent("BUFFERING_START", null);
        bufferingTimeLeft = bufferingTimeoutMs;
        new Handler(handlerThread.getLooper()).post(new BufferingTimeoutStarter(this));
        VideoTestListener l = listener;
        if (l != null) {
            l.onBufferingStarted();
        }
    }

    /** The first READY: the initial loading is over. */
    public void handlePlayerReady() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        result.initialBufferingTime = now() - initialisationStartTime;
        addEvent("PLAYER_READY", null);
    }

    /** Every READY: ends a stall, if one runs. */
    public void handleStateReady() {
        lastPlaybackState = Player.STATE_READY;
        long stall = stallStartTime;
        if (stall == 0) {
            return;
        }
        if (bufferingTimer != null) {
            bufferingTimer.cancel();
        }
        result.stallingTime = Math.max(result.stallingTime, 0) + now() - stall;
        stallStartTime = 0;
        addEvent("BUFFERING_END", null);
        VideoTestListener l = listener;
        if (l != null) {
            l.onBufferingEnded();
        }
    }

    public void handleStop(int reason) {
        addEvent("STOP", reason);
        finishTest();
    }

    /** Stopped from outside (the task ends). */
    public void stopTest() {
        stopReason = 4;
        new Handler(handlerThread.getLooper()).post(this::stop);
        handleStop(4);
    }

    /**
     * Ends the test once: cancels the timers, stops the monitors and hands the result to the
     * listener.
     */
    public void finishTest() {
        if (!isFinished.compareAndSet(false, true)) {
            return;
        }
        for (CountDownTimer timer : new CountDownTimer[]{loadingTimer, bufferingTimer, globalTimer}) {
            if (timer != null) {
                timer.cancel();
            }
        }
        if (progressThread != null) {
            progressThread.interrupt();
        }
        if (connectionMonitor != null) {
            connectionMonitor.stop();
        }
        if (trafficStatsMonitor != null && trafficStatsMonitor.thread != null) {
            trafficStatsMonitor.thread.interrupt();
        }
        phoneStateListenerManager.stop();
        handlerThread.quitSafely();

        long position = getPosition();
        result.testCompleted = stopReason == 0 && error == null;
        result.testDuration = startTime > 0 ? now() - startTime : 0;
        result.playingTime = position;
        result.platform = platform == null ? "UNKNOWN" : platform;
        result.resource = url == null ? "" : url;
        result.requestedQuality = videoTestConfig == null ? null : videoTestConfig.getQuality();
        result.mRequestedVideoLengthMillis = testLength;
        result.mTimeoutReason = stopReason;
        result.events = eventHelper.getReport();
        // The player reports no speed, dropped frames or buffered share: those stay unknown (-1).
        result.playerStateInfo = new VideoMeasurementResult.PlayerStateInfo(0.0, -1f, position / 1000.0, -1, -1,
                lastPlaybackState);
        VideoTestListener l = listener;
        if (l != null) {
            l.onStatus(error != null ? VideoMeasurementStatus.ERROR : stopReason == 0 ? VideoMeasurementStatus.COMPLETED
                    : stopReason == 4 ? VideoMeasurementStatus.STOPPED : VideoMeasurementStatus.TIMEOUT);
            l.onCompleted();
            l.onResult(result);
        }
    }

    /** Reports the position every 100 ms while playing, and ends the test at the test length. */
    private final class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            while (!isFinished.get()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    return;
                }
                if (playStartTime == 0) {
                    continue;
                }
                long position = getPosition();
                VideoTestListener l = listener;
                if (l != null) {
                    l.onProgress(position);
                }
                if (position >= testLength) {
                    addEvent("END_OF_TEST", null);
                    new Handler(handlerThread.getLooper()).post(VideoPlayer.this::stop);
                    finishTest();
                }
            }
        }
    }
}
