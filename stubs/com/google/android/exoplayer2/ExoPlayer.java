/*
 * Stand-in for ExoPlayer 2 (not served by Maven Central): a player with a renderer that shows no frames.
 * Its clock only moves the playback state: prepare goes to BUFFERING, then READY on the player's
 * looper; stop goes back to IDLE. The media is never read (the caller fetches it itself) and
 * playback never ends on its own.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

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
        moveTo(Player.STATE_BUFFERING);
        moveTo(Player.STATE_READY);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (state != Player.STATE_IDLE) {
            moveTo(Player.STATE_IDLE);
        }
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        state = Player.STATE_IDLE;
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
