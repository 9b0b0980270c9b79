/*
 * Adapts ExoPlayer's Player.Listener callbacks to a VideoPlayer test. Buffering, ready and error
 * events are forwarded, and every other callback is an empty stub. The first READY state runs a
 * one-time path guarded by mIsPlayerReady; after that, each READY only forwards handleStateReady.
 */
package com.raltatia.sdk.common.measurements.videotest.customexoplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.raltatia.VideoPlayer;
import com.raltatia.VideoPlayerHost;

import java.io.Serializable;

public class ExoPlayerEventListener216Impl implements Serializable, Player.Listener {

    private static final String TAG = "ExoPlayerEventListener216Impl";

    private static final long serialVersionUID = 8390172846971245712L;

    private final VideoPlayer mVideoTest;
    /**
     * Never reset, so one listener instance reports readiness at most once.
     */
    private boolean mIsPlayerReady = false;

    public ExoPlayerEventListener216Impl(@NonNull final VideoPlayer videoTest) {
        mVideoTest = videoTest;
    }

    /**
     * The VideoPlayer given to the constructor must also be a VideoPlayerHost, or the cast throws
     * ClassCastException. handlePlayerReady runs before onPlayerPrepared.
     */
    private void onStateReady() {
        if (mIsPlayerReady) {
            return;
        }
        mIsPlayerReady = true;

        mVideoTest.handlePlayerReady();
        ((VideoPlayerHost) mVideoTest).onPlayerPrepared();
    }

    /**
     * The boolean is ignored, as are states other than BUFFERING and READY. For example,
     * BUFFERING, READY, BUFFERING, READY yields handleBufferingStarted, handlePlayerReady,
     * onPlayerPrepared, handleStateReady, handleBufferingStarted, handleStateReady.
     */
    @Override
    public void onPlayerStateChanged(final boolean b, final int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                mVideoTest.handleBufferingStarted();
                break;

            case Player.STATE_READY:
                onStateReady();
                mVideoTest.handleStateReady();
                break;
        }
    }


    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }

    /**
     * Same steps as the PlaybackException overload: the error text is recorded before
     * handlePlayerError runs.
     */
    public void onPlayerError(final ExoPlaybackException e) {
        mVideoTest.recordError(e.toString());
        mVideoTest.handlePlayerError();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        mVideoTest.recordError(error.toString());
        mVideoTest.handlePlayerError();
    }

    @Override
    public void onLoadingChanged(final boolean b) {
    }

    @Override
    public void onIsLoadingChanged(final boolean b) {
    }

    @Override
    public void onIsPlayingChanged(final boolean b) {
    }

    @Override
    public void onPositionDiscontinuity(final int reason) {
    }

    @Override
    public void onPlayWhenReadyChanged(final boolean b, final int reason) {
    }

    /**
     * Left empty; state changes are acted on only through onPlayerStateChanged.
     */
    @Override
    public void onPlaybackStateChanged(final int state) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(final int playbackSuppressionReason) {
    }

    @Override
    public void onRepeatModeChanged(final int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(final boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onTracksChanged(final TrackGroupArray trackGroupArray, final TrackSelectionArray videoSelectionArray) {
    }

    public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {
    }
}
