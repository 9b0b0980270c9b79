/*
 * Lays out a stack of track views above a white seek bar and moves each track's playback marker as
 * the position changes. The constructor binds to the shared TrackGroup, starts a RedrawTimer and
 * adds the seek bar, whose changes go to a TimelineSeekBarListener. updateTrackPositions places
 * every marker at an explicit pixel x, while refresh lets each track move its own marker. Both
 * read and decrement skipCount, so a pending skip swallows whichever of them is called first.
 * onLayout gives the bottom strip of handleSize pixels to the seek bar and the space above it to
 * the tracks.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.HashMap;
import java.util.Map;

public class ViewTrackGroup extends ViewGroup  {

    /**
     * Taken from TrackGroup.instance when one exists, so every view of this class drives the same
     * tracks map.
     */
    TrackGroup trackGroup;

    int startOffset=0;
    int bottomEdge=0;
    /**
     * Height of the seek bar strip; set provisionally in the constructor and recomputed on each
     * layout.
     */
    int handleSize=60;
    int position=0;
    int scrollMode;
    int redrawCountdown;
    SeekBar seekBar;

    boolean wasPlaying;
    /**
     * Number of upcoming updateTrackPositions or refresh calls to ignore; zero means no call is
     * skipped.
     */
    int skipCount;
    private Context context;

    /**
     * Holds the most recently constructed view so other code can reach it statically.
     */
    public static ViewTrackGroup instance;

    public ViewTrackGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        instance = this;
        skipCount = 0;
        seekBar = new SeekBar(context);
        if (TrackGroup.instance == null) trackGroup = new TrackGroup(context);
        else trackGroup = TrackGroup.instance;
        this.context = context;
        DisplayMetrics metrics = ActivityMain.instance.getResources().getDisplayMetrics();
        float density = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int smaller = height < width? height : width;
        // Example: on a 1080 by 2340 screen the smaller side gives 108; onLayout later replaces
        // this value.
        handleSize = smaller / 10;
        HashMap<Integer, ViewTrack> viewTracks = new HashMap<>(10);
        // Runs before the seek bar is added and places markers at 0 for any tracks already in the
        // shared group.
        updateTrackPositions(0,0);
        RedrawTimer redrawTimer;
        redrawTimer = new RedrawTimer();
        redrawTimer.start();
        seekBar.setProgress(0);
        seekBar.setMax(100);
        seekBar.getProgressDrawable().setColorFilter(Color.WHITE,
                android.graphics.PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.WHITE,
                android.graphics.PorterDuff.Mode.SRC_IN);
        addView(seekBar);
        seekBar.setOnSeekBarChangeListener(new TimelineSeekBarListener(this));
    }

    // Moves the playback marker of every track to the given position.
    public final void updateTrackPositions(int position, int speed) {

        // A positive skipCount drops one call here or in refresh, since both methods
        // decrement the same counter.
        if (skipCount > 0) {
            skipCount--;
            return;
        }
        this.position = position;

        /*
        Places a playback marker on each track at a position variable pixels from the left edge.
        */
        boolean isPlaying = false;
        for (Map.Entry<Integer, ViewTrack> entry : trackGroup.tracks.entrySet()) {
            int index = entry.getKey();
            ViewTrack viewTrack = trackGroup.tracks.get(index);
            // The speed argument, not the pixel position, becomes each track's stored playback
            // position and is passed to ActivityMain.
            double playbackPos = speed;
            ActivityMain.setPlaybackPos(playbackPos);
            viewTrack.playbackX = position;
            viewTrack.playbackTop = ViewTrack.markerSize;
            viewTrack.playbackBottom = viewTrack.waveformY;
            viewTrack.playbackView.setVisibility(View.VISIBLE);
            double currentPos = ActivityMain.getPlaybackPosition();
            viewTrack.playbackPosition = playbackPos;
            ActivityMain.setPlaybackDiff(playbackPos - currentPos);
            // The marker is 2 pixels wide; marker.left/marker.right and setX must match this layout.
            viewTrack.playbackView.layout(viewTrack.playbackX, viewTrack.playbackTop,
                    viewTrack.playbackX + 2, viewTrack.playbackBottom);
            ViewPlayback marker = viewTrack.playbackView;
            marker.setX(viewTrack.playbackX);
            marker.left = viewTrack.playbackX;
            marker.right = viewTrack.playbackX + 2;
            viewTrack.playbackView.setTop(viewTrack.playbackTop);
            viewTrack.playbackView.setBottom(viewTrack.playbackBottom);
            ActivityMain.instance.updatePositionDisplay();
            if (viewTrack.isPlaying()) isPlaying = true;
        }
        if (ActivityMain.isPlaying()) isPlaying = true;
        // Unlike refresh, this sets the button even when the state has not changed, and it leaves
        // wasPlaying as it was.
        ActivityMain.instance.setPlayButtonState(isPlaying);
    }

    // Refreshes the playback marker of every track and updates the play button when the state changes.
    public final void refresh() {

        if (skipCount > 0) {
            skipCount--;
            return;
        }

        boolean isPlaying = false;
        for (Map.Entry<Integer, ViewTrack> entry : trackGroup.tracks.entrySet()) {
            int index = entry.getKey();
            ViewTrack viewTrack = trackGroup.tracks.get(index);
            viewTrack.updatePlaybackMarker();
            if (viewTrack.isPlaying()) {
                ActivityMain.instance.updatePositionDisplay();
                isPlaying = true;
            }
        }
        if (ActivityMain.isPlaying()) isPlaying = true;
        // Only a change since the previous refresh touches the button, for example playing
        // becoming true after false.
        if (isPlaying != wasPlaying) {
            ActivityMain.instance.setPlayButtonState(isPlaying);
        }
        wasPlaying = isPlaying;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: a width of 1080 at density 3 gives 135, which the cap lowers to 120.
        handleSize = (right - left) / 8;
        if (handleSize > 40 * ViewTrack.density) handleSize = (int)(40 * ViewTrack.density);
        int handleSize2 = handleSize * 2;
        int height = bottom - top;
        // The seek bar fills the last handleSize pixels of this view's height, and the tracks get
        // the height above it.
        seekBar.layout(left, height - handleSize, right, height);
        trackGroup.layoutTracks(left, right, height - handleSize);
        // Both values are set only while still zero, so later size changes leave startOffset and
        // bottomEdge unchanged.
        if (startOffset == 0) startOffset = handleSize2;
        if (bottomEdge == 0) bottomEdge = bottom;
    }

    @Override
    public final void removeAllViews() {
        super.removeAllViews();

        // Re-adding the seek bar keeps it a child after the track views are cleared.
        addView(seekBar);
    }

    @Override
    public final void invalidate() {
        super.invalidate();
    }
}
