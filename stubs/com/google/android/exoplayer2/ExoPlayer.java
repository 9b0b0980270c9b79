/*
 * Stand-in for ExoPlayer 2 (not served by Maven Central): a small working replacement for the
 * player's loading, with no renderer. prepare loads the media source's URI over HTTP on a thread
 * of its own: the state stays BUFFERING until bytes arrive, then goes READY and the video
 * listeners hear of the first frame (none is drawn); ENDED when the stream ends; a failed
 * connection or read goes to onPlayerError. Listeners hear of it on the player's looper. stop
 * ends the loading (at its next read) and goes back to IDLE. Nothing is decoded: codec and size
 * stay unknown.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer {
    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private boolean released;
    /** The thread loading the current media; null when none is loading. A stopped loader ends at its next read. */
    private volatile Thread loader;

    ExoPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    public static final class Builder {
        private Looper looper;

        public Builder(Context context) {
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            return this;
        }

        public Builder setLooper(Looper looper) {
            this.looper = looper;
            return this;
        }

        public ExoPlayer build() {
            Looper playerLooper = looper != null ? looper : Looper.myLooper();
            return new ExoPlayer(playerLooper != null ? playerLooper : Looper.getMainLooper());
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            handler.post(() -> {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayWhenReadyChanged(playWhenReady, 1);
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            });
        }
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        String uri = ((ProgressiveMediaSource) mediaSource).uri.toString();
        Thread thread = new Thread(() -> load(uri), "ExoPlayer:Loader");
        loader = thread;
        moveTo(Player.STATE_BUFFERING);
        thread.start();
    }

    public void stop() {
        loader = null;
        handler.removeCallbacksAndMessages(null);
        if (state != Player.STATE_IDLE) {
            moveTo(Player.STATE_IDLE);
        }
    }

    public void release() {
        released = true;
        loader = null;
        handler.removeCallbacksAndMessages(null);
        state = Player.STATE_IDLE;
    }

    /** Reads the media to its end; runs on the loader thread. */
    private void load(String uri) {
        Thread self = Thread.currentThread();
        try {
            HttpURLConnection media = (HttpURLConnection) new URL(uri).openConnection();
            try (InputStream in = media.getInputStream()) {
                byte[] buffer = new byte[16 * 1024];
                boolean received = false;
                for (int n; (n = in.read(buffer)) != -1 && loader == self; ) {
                    if (!received && n > 0) {
                        received = true;
                        fromLoader(self, () -> {
                            moveTo(Player.STATE_READY);
                            handler.post(() -> videoListeners.forEach(VideoListener::onRenderedFirstFrame));
                        });
                    }
                }
            }
            fromLoader(self, () -> moveTo(Player.STATE_ENDED));
        } catch (IOException e) {
            ExoPlaybackException error = new ExoPlaybackException(e.toString(), e);
            fromLoader(self, () -> listeners.forEach(listener -> listener.onPlayerError(error)));
        }
    }

    /** Runs a loader's event on the player's looper, unless that loading was stopped in between. */
    private void fromLoader(Thread from, Runnable event) {
        handler.post(() -> {
            if (loader == from && !released) {
                event.run();
            }
        });
    }

    private void moveTo(int newState) {
        handler.post(() -> {
            if (released) {
                return;
            }
            state = newState;
            for (Player.EventListener listener : listeners) {
                listener.onPlaybackStateChanged(newState);
                listener.onPlayerStateChanged(playWhenReady, newState);
            }
        });
    }
}
