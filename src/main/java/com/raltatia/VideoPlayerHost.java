/*
 * Drives an ExoPlayer for the video test. initialisePlayer makes the HTTP data source factory.
 * preparePlayer builds the player on the handler thread's looper, attaches the state and video
 * listeners, and starts the loading timeout. startPlayback posts preparation and play to that
 * thread and starts a MediaLoader thread that downloads the same URL to count bytes and time to
 * first byte. The first READY reaches onPlayerPrepared, whose playStartTime enables position
 * tracking. A failed download is posted back to the handler thread as a player error.
 */
package com.raltatia;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The video test over ExoPlayer: the player is built and prepared on the test's handler thread,
 * and its state events drive the test (ExoPlayerEventListener216Impl). The media is read from its
 * URL as the player's data source would: bytes and time to first byte are counted here.
 */
public class VideoPlayerHost extends VideoPlayer {
    public final Context context;
    public final DeviceSdk deviceSdk;
    @Nullable
    public final PhoneStateMonitor dataProvider;
    public final PlayerVideoEventListenerFactory videoListenerFactory;
    public final ExoPlayerEventListenerFactory eventListenerFactory;
    public final DefaultHttpDataSourceFactoryProvider dataSourceFactoryProvider;
    public final DateTimeRepository dateTimeRepository;
    /**
     * Told about each newly built player, so a caller can attach its own view or listeners to it.
     */
    @Nullable
    public TestListener playerCreatedListener;
    @Nullable
    public ExoPlayer player;
    @Nullable
    public DataSource.Factory dataSourceFactory;
    /**
     * Kept so that stop() can detach it again.
     */
    public Player.EventListener eventListener;
    /**
     * Typed as Object because, depending on the player version, it is attached either as a
     * VideoListener or as a Player.Listener.
     */
    public Object videoListener;
    /** While true a StatusPollingTask polls this host; stop() clears it. */
    public volatile boolean running;
    @Nullable
    public StatusPollListener statusPollListener;

    public VideoPlayerHost(Context context, ServiceStateMonitor phoneStateListenerManager,
                           NetworkStateProvider connectivityRepository, @Nullable EventLogger eventHelper,
                           DeviceSdk deviceSdk, @Nullable PhoneStateMonitor dataProvider,
                           ExoPlayerProvider exoPlayerVersionChecker, PlayerVideoEventListenerFactory videoListenerFactory,
                           ExoPlayerEventListenerFactory eventListenerFactory,
                           DefaultHttpDataSourceFactoryProvider dataSourceFactoryProvider,
                           DateTimeRepository dateTimeRepository) {
        // Uses a new EventLog when none is given, so addEvent always has a logger.
        super(exoPlayerVersionChecker, connectivityRepository, phoneStateListenerManager,
                eventHelper != null ? eventHelper : new EventLog());
        this.context = context;
        this.deviceSdk = deviceSdk;
        this.dataProvider = dataProvider;
        this.videoListenerFactory = videoListenerFactory;
        this.eventListenerFactory = eventListenerFactory;
        this.dataSourceFactoryProvider = dataSourceFactoryProvider;
        this.dateTimeRepository = dateTimeRepository;
    }

    @Override
    public void initialisePlayer() {
        // Must run before startPlayback, because the media source is built from dataSourceFactory.
        dataSourceFactory = dataSourceFactoryProvider.create(context);
        VideoTestListener l = listener;
        if (l != null) {
            l.onLoading();
        }
    }

    @Override
    public void preparePlayer() {
        // Does nothing when the test already ended, for example when it was stopped or timed out
        // before the player was built.
        if (isFinished.get()) {
            return;
        }
        // The allocator hands out 64 KiB segments. setLooper makes the player deliver its
        // callbacks on handlerThread, the same thread that runs the posted stops and timeouts.
        ExoPlayer exoPlayer = new ExoPlayer.Builder(context).setLoadControl(new DefaultLoadControl.Builder()
                        .setAllocator(new DefaultAllocator(true, 64 * 1024)).createDefaultLoadControl())
                .setLooper(handlerThread.getLooper()).build();
        eventListener = eventListenerFactory.create(this);
        exoPlayer.addListener(eventListener);
        // Logs FIRST_FRAME relative to startTime. The lambda returns Unit because the factory
        // takes a Kotlin function.
        videoListener = videoListenerFactory.create(() -> {
            addEvent("FIRST_FRAME", null);
            return kotlin.Unit.INSTANCE;
        });
        if (exoPlayerVersionChecker.supportsVideoListener()) {
            exoPlayer.addVideoListener((VideoListener) videoListener);
        } else {
            exoPlayer.addListener((Player.Listener) videoListener);
        }
        // The test needs no sound, so the player is muted.
        exoPlayer.setVolume(0f);
        player = exoPlayer;
        TestListener created = playerCreatedListener;
        if (created != null) {
            created.onPlayerCreated(exoPlayer);
        }
        // The remaining loading time is reset to the full initialisation timeout before the
        // starter runs.
        loadingTimeLeft = initialisationTimeoutMs;
        new LoadingTimeoutStarter(this).run();
    }

    @Override
    public void startPlayback(VideoUrl videoSource) {
        // Posted so the player is only touched on its own looper thread. If the player was
        // released or the test finished before this runs, nothing starts.
        new Handler(handlerThread.getLooper()).post(() -> {
            ExoPlayer exoPlayer = player;
            if (exoPlayer == null || isFinished.get()) {
                return;
            }
            Uri uri = Uri.parse(videoSource.url);
            // The media source is built through the older or the newer factory API, depending on
            // the player version.
            MediaSource mediaSource = exoPlayerVersionChecker.isVersionBelow217()
                    ? new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory())
                    .createMediaSource(uri)
                    : new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .createMediaSource(MediaItem.fromUri(uri));
            // Prepares the player from the start position, with its earlier state reset, and sets
            // it to play as soon as it is ready.
            exoPlayer.prepare(mediaSource, true, true);
            exoPlayer.setPlayWhenReady(true);
            // The download blocks on network reads, so it runs on its own thread next to the
            // player.
            new Thread(new MediaLoader(videoSource.url), "VIDEO-LOADER-THREAD").start();
        });
    }

    /** A command to the host: 4 asks for its status, which goes to the listener as the playback position. */
    public void sendCommand(int command, @Nullable Bundle extras) {
        VideoTestListener l = listener;
        // Any other command is ignored, and so is command 4 when no listener is set.
        if (command == 4 && l != null) {
            l.onProgress(getPosition());
        }
    }

    /** Called on the first READY: playback starts. */
    public void onPlayerPrepared() {
        // A non-zero playStartTime enables getPosition and the progress loop. For example, with
        // startTime 1000 and now 3500, timeToFirstFrame is 2500 ms.
        playStartTime = now();
        result.timeToFirstFrame = playStartTime - startTime;
        addEvent("PLAYBACK_STARTED", null);
        VideoTestListener l = listener;
        if (l != null) {
            l.onPlaying();
        }
    }

    @Override
    public void stop() {
        // running is cleared even when there is no player to release.
        running = false;
        ExoPlayer exoPlayer = player;
        if (exoPlayer == null) {
            return;
        }
        // stop() can be reached from several paths, such as an outside stop, a player error or the
        // end of the test. Clearing player first makes a repeated call, or a later playback post,
        // find nothing to do.
        player = null;
        exoPlayer.stop();
        exoPlayer.release();
        exoPlayer.removeListener(eventListener);
    }

    /**
     * Reads the media as the player's HTTP data source does, until its end or the test's; a failed
     * read is a player error.
     */
    private final class MediaLoader implements Runnable {
        private final String mediaUrl;

        MediaLoader(String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mediaUrl).openConnection();
                // The millisecond timeouts are cast to int. The connect timeout is the video info
                // request timeout. The read timeout is the buffering timeout, so a read that
                // stalls longer throws and ends the test as a player error.
                connection.setConnectTimeout((int) videoInfoRequestTimeoutMs);
                connection.setReadTimeout((int) bufferingTimeoutMs);
                connection.setRequestProperty("User-Agent", dataSourceFactoryProvider.userAgent(context));
                // A missing content type is stored as "".
                result.mime = connection.getContentType() == null ? "" : connection.getContentType();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                long received = 0;
                int n;
                // The loop checks isFinished before each read. It stops when the stream ends or
                // the test finishes, whichever comes first.
                while (!isFinished.get() && (n = in.read(buffer)) != -1) {
                    // The first-byte time is taken once, on the first read that returns bytes. For
                    // example, with startTime 1000 and the first bytes at 1800, timeToFirstByte is
                    // 800.
                    if (received == 0 && n > 0) {
                        result.timeToFirstByte = now() - startTime;
                        addEvent("FIRST_BYTE", null);
                    }
                    received += n;
                    // Updated after each chunk, so a result taken during the download holds the
                    // count so far.
                    result.bytesReceived = received;
                }
                // LOADING_COMPLETED is logged only when the whole media was read before the test
                // ended.
                if (!isFinished.get()) {
                    addEvent("LOADING_COMPLETED", received);
                }
            } catch (Exception e) {
                String message = e.toString();
                Looper looper = handlerThread.getLooper(); // null once the test has ended and its thread quit
                if (looper != null) {
                    // The error is handled on the handler thread. recordError runs first so that
                    // handlePlayerError reports this message instead of "PLAYER_ERROR".
                    new Handler(looper).post(() -> {
                        recordError(message);
                        handlePlayerError();
                    });
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
