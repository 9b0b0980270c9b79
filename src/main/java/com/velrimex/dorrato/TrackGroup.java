/*
 * Keeps the editor's track views in one ordered map keyed by track id, stacks them vertically in
 * the shared container, and drives group playback, seeking, selection, zoom and project save and
 * load. The constructor registers the object in the static fields, builds the bottom bar views,
 * creates two tracks, selects track 0 and starts a 300 ms timer. refreshLayout counts hidden
 * tracks, and layoutTracks then uses that count to share out the height. A project is saved on a
 * background thread as JSON of ProjectData, with each track's audio copied into a folder named
 * after the project file; loadProject rebuilds the tracks in saved order and restores each track's
 * knob values.
 */
package com.velrimex.dorrato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import audio.AudioSource;
import app.dorrato.support.BillingManager;
import app.dorrato.support.CounterStore;
import app.dorrato.support.TrackItem;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

public class TrackGroup implements android.os.Parcelable, Serializable {

    /**
     * Static handle to the last group constructed; the constructor sets it to itself, and rewind
     * and loadProject call through it.
     */
    public static TrackGroup instance;
    /**
     * Rebuilds a group from a parcel with the protected constructor, so the result carries only
     * the seven integers written by writeToParcel: no context, handlers, views or tracks.
     */
    public static final Creator<TrackGroup> CREATOR = new Creator<TrackGroup>() {
        @Override
        public TrackGroup createFromParcel(Parcel in) {
            return new TrackGroup(in);
        }

        @Override
        public TrackGroup[] newArray(int size) {
            return new TrackGroup[size];
        }
    };
    /**
     * Set by every constructor call to the app's external files directory plus "/Projects/";
     * saveProjectFile creates it when missing.
     */
    public static String projectsDir;
    /** Opens, closes and creates projects for ActivityProject: the group itself. */
    static TrackGroup projectHost;
    /**
     * Added to a cursor x in toPosition to turn a view coordinate into a timeline pixel.
     */
    int scrollPosition;
    /** The timeline seek bar's last progress (TimelineSeekBarListener). */
    int timelineProgress;
    /**
     * Re-entry guard for setZoomLevel: true only while the group is pushing one zoom level to
     * every track.
     */
    private boolean zooming;
    /**
     * Null until saveProjectFile creates it or loadProject replaces it with the parsed file.
     */
    ProjectData projectData;
    private Context context;
    private AttributeSet attrs;
    private boolean playing = false;
    /**
     * Height given to each shown track; layoutTracks recomputes it, with a floor of 50 px.
     */
    private int trackHeight;
    /**
     * Height a hidden track collapses to. It starts at 50, and each layout pass overwrites it with
     * ViewTrack.markerSize inside the track loop.
     */
    private int markerHeight = 50;
    /**
     * Number of tracks that were not shown at the last refreshLayout; layoutTracks subtracts their
     * marker heights before dividing.
     */
    private int hiddenCount = 0;
    /**
     * Mirrors tracks.size() and is refreshed by addTrack, layoutTracks, loadFile and
     * onTracksChanged.
     */
    int trackCount;
    /**
     * Only carried through the parcel; no other code here reads or writes it.
     */
    private int savedVersion;
    /**
     * Copied to every track by setMode; rebuildLayout sets each track back to 1 without touching
     * this field.
     */
    int mode = 1;
    private ViewDashboard dashboard;
    ViewTrackGroup trackContainer;
    /**
     * Key (track id, not map position) of the selected track; -1 until selectTrack runs.
     */
    int selectedId ;
    /**
     * Height of the bottom bar: 35 dp when BillingManager.isLicensed() is false, otherwise 0.
     */
    int bottomBarHeight =0;
    int extraWidth = 0;

    int pendingCount ;
    /**
     * Insertion order fixes the vertical order, the position returned by getSelectedIndex and the
     * knob index used when saving a project; both track-adding methods refuse a ninth track.
     */
    LinkedHashMap<Integer, ViewTrack> tracks;
    Handler mainHandler;
    Button earnButton;
    Button actionButton;
    TextView tokenLabel;
    ImageView iconView;
    Handler updateHandler;
    Timer updateTimer;
    /**
     * Main-looper handler that loadFile posts to, so it can be called from any thread.
     */
    Handler postHandler;

    /**
     * Needs VelriMex.getInstance().dashboard and ViewTrackGroup.instance to exist already, because
     * both are captured here and used by selectTrack and addTrack before the constructor returns.
     */
    public TrackGroup(Context context) {

        this.dashboard = VelriMex.getInstance().dashboard;
        TrackGroup.instance = this;
        projectHost = this;

        this.selectedId = -1;
        this.pendingCount = 0;
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.context = context;
        projectsDir = this.context.getExternalFilesDir(null).getAbsolutePath() + "/Projects/";
        postHandler = new Handler(Looper.getMainLooper());
        this.attrs = null;
        this.tracks = new LinkedHashMap<>(10);
        this.trackContainer = ViewTrackGroup.instance;
        earnButton = new Button(context,null);
        actionButton = new Button(context,null);
        tokenLabel = new TextView(context);
        tokenLabel.setBackgroundResource(R.drawable.round_rect_button_count);
        tokenLabel.setTextSize(12);
        tokenLabel.setTextColor(Color.WHITE);
        tokenLabel.setPadding(5,25,5,5);
        tokenLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // The 13 px height is only a placeholder; layoutTracks gives the bar views their real
        // bounds and heights.
        LinearLayout.LayoutParams tokenParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,13);
        tokenParam.gravity = Gravity.CENTER;
        tokenLabel.setLayoutParams(tokenParam);
        iconView = new ImageView(context);
        actionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        LinearLayout.LayoutParams actionParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,13);
        actionParam.gravity = Gravity.CENTER;
        actionButton.setLayoutParams(actionParam);
        actionButton.setBackgroundResource(R.drawable.smalltimer_button);
        actionButton.setOnClickListener(new GroupToggleClickListener(this));
        // The stored token count is shown right away through setTokenCount, in the "%2d Tk" form.
        int count = CounterStore.getCount(this.context);
        tokenLabel.setGravity(Gravity.CENTER);
        tokenLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tokenLabel.setOnClickListener(new GroupTokenClickListener(this));
        iconView.setOnClickListener(new GroupIconClickListener(this));
        setTokenCount(count);
        iconView.setImageResource(R.drawable.videoplay_icon);
        actionButton.setText(this.context.getString(R.string.watch_video_ad));
        actionButton.setTextSize(12);
        actionButton.setTextColor(Color.WHITE);
            // The countdown timer is started only when BillingManager.isLicensed() is false.
            if(!BillingManager.isLicensed()) {
                TrackGroupCountdownTimer trackGroupCountdownTimer = new TrackGroupCountdownTimer(this);
                trackGroupCountdownTimer.start();
            }

            // The map was created empty just above, so this branch always runs: it creates tracks
            // with ids 0 and 1, and instance is this object, so track 0 is selected.
            if (this.tracks.isEmpty()) {
                addTrack();
                addTrack();
                instance.selectTrack(0);
            }
            // The main-thread handler is created before the timer starts, and the timer's task
            // receives this group. The timer runs the task on its own background thread, first at
            // once and then every 300 ms.
            this.updateHandler = new Handler(Looper.getMainLooper());
            Log.v("InitUpdateTimer","InitUpdateTimer");
            if (this.updateTimer == null) {
                this.updateTimer = new Timer();
                this.updateTimer.scheduleAtFixedRate(new TrackGroupTimerTask(this), 0, 300);
            }
        }


    /**
     * Stacks the tracks from y = 0. Example: bottom 1000, unlicensed, density 2 gives a 70 px bar
     * and 930 px to share; with four tracks, one hidden and a 50 px marker, (930 − 50) / 3 = 293,
     * so the shown tracks get 293 each and the hidden one 50.
     */
    protected void layoutTracks(int left, int right, int bottom) {
        this.trackCount = this.tracks.size();
        int currentY = 0;


            this.bottomBarHeight = 0;
            if (!BillingManager.isLicensed()) {
                this.bottomBarHeight = (int) (35 * ViewTrack.density);
            }



        // The space available to the tracks is the full bottom edge minus the bar.
        int airForAll = bottom + 0 - this.bottomBarHeight;
        if (trackCount > 0) {
            int forTracks = airForAll - this.hiddenCount * this.markerHeight;
            int divisor = trackCount - this.hiddenCount;
            // When every track is hidden the divisor would be 0; forcing it to 1 avoids a division
            // by zero. No shown track then uses trackHeight.
            if (divisor == 0) {
                divisor = 1;
            }
            this.trackHeight = forTracks / divisor;
            if (this.trackHeight < 50) {
                this.trackHeight = 50;
            }
        }

        Iterator<Map.Entry<Integer, ViewTrack>> iterator = this.tracks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, ViewTrack> entry = iterator.next();
            ViewTrack track = entry.getValue();
            this.markerHeight = ViewTrack.markerSize;
            // isShown is false when the view or any ancestor is not visible, so such a track
            // collapses to the marker height.
            int horizontalLine = track.isShown() ? this.trackHeight : this.markerHeight;
            track.setTrackHeight(horizontalLine);
            track.setMinimumHeight(horizontalLine);
            track.layout(left, currentY, right, currentY + horizontalLine);
            track.invalidate();
            currentY += horizontalLine;
        }

            if(!BillingManager.isLicensed()) {
                if (earnButton.getHeight() != this.bottomBarHeight) {
                    earnButton.setHeight(this.bottomBarHeight);
                }

                // The bar is split in twelfths of the width. With right = 1200 and margin = 100,
                // the earn button spans 0–600, the action button 601–1000, and the token label's
                // later layout call leaves it at 1000–1200.
                int margin = right / 12;
                earnButton.layout(left, bottom - this.bottomBarHeight, (right / 2), bottom);
                tokenLabel.layout((right / 2), bottom - this.bottomBarHeight, (right / 2) + (margin * 2), bottom);
                actionButton.layout((right / 2) + 1, bottom - this.bottomBarHeight, (right / 2) + (margin * 4), bottom);
                tokenLabel.layout(((right / 2) + (margin * 4)), bottom - this.bottomBarHeight, (right / 2) + (margin * 6), bottom);
                tokenLabel.setWidth(margin * 2);
                tokenLabel.setHeight(this.bottomBarHeight);
                // Raises the earn button above any overlapping sibling in the container's drawing
                // order.
                earnButton.bringToFront();
            }

        // Each layout pass also lines every waveform up with the first track's playback position.
        this.syncWaveforms();
    }

    final void setTokenCount(int tokens) {
        // "%2d" pads to two characters, so 5 shows as " 5 Tk" and 12 as "12 Tk".
        this.tokenLabel.setText(String.format("%2d Tk", tokens));
    }

    /**
     * Returns the new view, or null after a toast once eight tracks exist. The id is the largest
     * key plus one, wrapping to the lowest free slot 0–7 once that would reach 8.
     */
    public ViewTrack addTrack() {
        if (this.tracks.size() >= 8) {
            Toast.makeText(this.context, "Max Track Count is 8!",Toast.LENGTH_SHORT).show();
            return null;
        } else {
            int maxId = -1;
            Iterator<Map.Entry<Integer, ViewTrack>> iterator = this.tracks.entrySet().iterator();

            int id;
            Map.Entry<Integer, ViewTrack> entry;
            for (maxId = -1; iterator.hasNext(); maxId = id > maxId ? id : maxId) {
                entry = iterator.next();
                id = entry.getKey();
            }

            int newId = maxId + 1;

            int idx;
            // Example: keys {0, 1, 7} give 8, so the search picks slot 2. When fewer than eight
            // keys lie in 0–7, a free slot is always found.
            if (newId >= 8) {
                idx = 0;

                // reuse the first free slot
                while (idx < 8) {
                    ViewTrack testTrack = this.tracks.get(idx);
                    if (testTrack == null) {
                        newId = idx;
                        break;
                    }

                    ++idx;
                }
            }

            ViewTrack newTrack = new ViewTrack(this.context, this.attrs);
            newTrack.setId(newId);
            ActivityMain.openTrack(newId, null);
            // The map entry must exist before syncWaveforms and the redraw loop below, so the new
            // view takes part in both.
            this.addTrack(newId, newTrack);
            ViewTrackGroup viewTrack = this.trackContainer;
            viewTrack.addView(newTrack);
            this.syncWaveforms();

            // Every track redraws, because adding a row changes the group's shared state.
            for (Map.Entry<Integer, ViewTrack> trackEntry : this.tracks.entrySet()) {
                trackEntry.getValue().invalidate();
            }

            return newTrack;
        }
    }

    /**
     * Used by loadProject. Unlike addTrack, the id is always the largest key plus one, with no
     * wrap-around, and nothing is returned. An empty or null path leaves the track without audio.
     */
    public void addLoadedTrack(final String path, final int offset, final int volume) {
        if (this.tracks.size() >= 8) {
            Toast.makeText(this.context, "Max Track Count is 8!",Toast.LENGTH_SHORT).show();
        } else {
            int maxId = -1;
            Iterator<Map.Entry<Integer, ViewTrack>> iterator = this.tracks.entrySet().iterator();

            int idToSet;
            Map.Entry<Integer, ViewTrack> entry;
            for (maxId = -1; iterator.hasNext(); maxId = idToSet > maxId ? idToSet : maxId) {
                entry = iterator.next();
                idToSet = entry.getKey();
            }
            int newId = maxId + 1;

            final ViewTrack newTrack = new ViewTrack(this.context, this.attrs);
            newTrack.setId(newId);
            this.addTrack(newId, newTrack);
            ViewTrackGroup viewTrack = this.trackContainer;
            viewTrack.addView(newTrack);

            if (path != null && path.length() > 0) {
                newTrack.loadTrack(path, offset, false);
                this.syncWaveforms();
            }

            // The loop's update clause posts a setTrackOffset(offset) to the new track once for
            // each track in the map, after invalidating that track. The posts run later on the UI
            // thread, after this method returns.
            for (iterator = this.tracks.entrySet().iterator(); iterator.hasNext(); newTrack.post(new Runnable() {
                @Override
                public void run() {
                    newTrack.setTrackOffset(offset);
                }
            })) {
                entry = iterator.next();
                ViewTrack otherTrack = entry.getValue();
                otherTrack.invalidate();
            }

            // The stored volume level is scaled by 1/50: 50 becomes 1.0 and 100 becomes 2.0.
            float fvolume = volume / 50f;
            newTrack.setVolume(fvolume, true);
        }
    }

    /**
     * Loads a file into the track with the given id. When no view exists for that id, it creates
     * one, attaches it and stores it straight in the map.
     */
    public void loadTrack(int id, String path, boolean forEdit, int offset) {
        ViewTrack track = this.tracks.get(id);
        if (track == null) {
            track = new ViewTrack(this.context, this.attrs);
            track.setId(id);
            ViewTrackGroup viewTrack = this.trackContainer;
            viewTrack.addView(track);
            this.tracks.put(id, track);
        }

        track.loadTrack(path, offset, forEdit);
        this.syncWaveforms();
    }
    /**
     * A second view put under an existing id replaces the first, and the entry keeps its original
     * position, since re-inserting a key does not change LinkedHashMap order.
     */
    public void addTrack(int id, ViewTrack track) {
        this.tracks.put(id, track);
        this.trackCount = this.tracks.size();
        this.syncWaveforms();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven integers; the order must match the reads in the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.savedVersion);
        dest.writeInt(this.trackCount);
        dest.writeInt(this.selectedId);
        dest.writeInt(this.trackHeight);
        dest.writeInt(this.markerHeight);
        dest.writeInt(this.hiddenCount);
        dest.writeInt(this.bottomBarHeight);
    }

    protected TrackGroup(Parcel in) {
        this.savedVersion = in.readInt();
        this.trackCount = in.readInt();
        this.selectedId = in.readInt();
        this.trackHeight = in.readInt();
        this.markerHeight = in.readInt();
        this.hiddenCount = in.readInt();
        this.bottomBarHeight = in.readInt();
    }

    /**
     * The work runs on the main thread through postHandler, so the load happens after this method
     * returns. It targets the selected id, and if no view exists under that key, it creates and
     * stores one under it.
     */
    public void loadFile(final String path, final int offset) {
        this.postHandler.post(new Runnable() {
            @Override
            public void run() {

                ViewTrack track = TrackGroup.this.tracks.get(TrackGroup.this.selectedId);
                if (track == null) {
                    track = new ViewTrack(context, TrackGroup.this.attrs);
                    TrackGroup.this.trackContainer.addView(track);
                    tracks.put(selectedId, track);
                }

                track.loadTrack(path, offset, false);
                trackCount = tracks.size();
                syncWaveforms();
            }
        });
    }

    /**
     * idx is a track id, matched against each track's getTrackId. All dashboard knobs are bound to
     * it, and the label shows idx + 1, so id 0 reads "… 1".
     */
    public void selectTrack(int idx) {
        this.selectedId = idx;
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();
            if (track.getTrackId() != idx) {
                track.setSelected(false);
                continue;
            }
            track.setSelected(true);
        }

        ViewDashboard dashboard = this.dashboard;
        int knob = dashboard.knobs.length;
        // Walks the knob array from the last index down to 0.
        while (--knob >= 0) {
            dashboard.knobs[knob].setTrack(idx);
        }
        dashboard.statusLabel.setText(ActivityMain.instance.getString(R.string.mobile_effects) + " " + String.valueOf(idx + 1));
        TrackMenuButtons menuButtons = TrackMenuButtons.instance;
    }

    public int getSelectedId() {
        return this.selectedId;
    }

    public ViewTrack getTrack(int idx) {
        return this.tracks.get(idx);
    }

    public ViewTrack getSelectedTrack() {
        return this.tracks.get(this.selectedId);
    }

    /**
     * Returns the audio source of the track with that id, or null when no such id is in the map.
     */
    public AudioSource getSource(int idx) {
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            int id = entry.getKey();
            ViewTrack track = entry.getValue();
            if (id == idx) {
                return track.getTrack();
            }
        }

        return null;
    }

    /**
     * The first track in map order is the reference: its playback sample is read, and every later
     * track's waveform is set to it, while the first track is left as is. Example: keys 0, 1, 2
     * with track 0 at sample 4410 set tracks 1 and 2 to 4410.
     */
    public void syncWaveforms() {
        int start = -1;
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();
            int pos = track.getPlaybackSample();
            if (start < 0) {
                start = pos;
            } else {
                track.setWaveformPosition(start);
            }
        }
    }

    public void skipForward() {
        // The shared playback position is moved 5000 once, whatever the number of tracks.
        ActivityMain.setPlaybackDiff(5000.0);
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();

            // Each track then moves its scroll to follow the new shared position.
            track.updateScroll();
        }
    }
    public void rewind() {
        double currentPlaybackSeconds;
        currentPlaybackSeconds = ActivityMain.getPlaybackPosition();
        // Near the start, or when nothing plays, this restarts playback from 0 instead of
        // seeking to a negative position; once, whatever the number of tracks.
        if (currentPlaybackSeconds < 5000 || !ActivityMain.isPlaying()) {
            TrackGroup.instance.stopAll();
            TrackGroup.instance.playAll(0, -1);
        } else {
            ActivityMain.setPlaybackDiff(-5000.0);
        }
        // The scroll of every track is refreshed in both branches.
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();
            track.updateScroll();
        }
    }
    /*Play/Stop All Tracks*/
    public void playAll(final int seekPos, final int id) {
        int max = 0;
        if (playing && ActivityMain.isPlaying()) {
            playing = false;
            for (final Map.Entry<Integer, ViewTrack> entry : tracks.entrySet()) {
                entry.getValue().pausePlayback();
            }
        } else {
            int longestId = 0;
            for (final Map.Entry<Integer, ViewTrack> entry : tracks.entrySet()) {
                final ViewTrack viewTrack = entry.getValue();

                if (viewTrack.getTrack() == null) {
                    continue;
                }
                int sampleCount = viewTrack.getSampleCount();
                if (sampleCount > max) {
                    max = sampleCount;
                    longestId = entry.getKey();
                }
            }
            // The shared position is read before any track starts, and that value is handed to
            // onPlayStopAll.
            double start = ActivityMain.getPlaybackPosition();
            for (final Map.Entry<Integer, ViewTrack> entry : tracks.entrySet()) {
                final int trackId = entry.getKey();
                final ViewTrack viewTrack = entry.getValue();
                String path = viewTrack.getFilePath();
                // Tracks with no file path are not started.
                if (path != null && trackId != id) {
                    viewTrack.startPlayback(seekPos, true);
                }
            }
            Log.w("Playing All", "isPlaying");

            ActivityMain.onPlayStopAll(true, start, id);
            playing = true;
            ActivityMain.instance.setPlayButtonState(true);
        }
    }
    /**
     * Pausing keeps positions through pausePlayback. It shares this object's monitor with stopAll,
     * so the two never interleave.
     */
    public synchronized void pause() {
        this.playing = false;
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();
            track.pausePlayback();
        }
        ActivityMain.instance.setPlayButtonState(false);
    }
    /**
     * Stops each track with stopPlayback rather than pausing, then clears the play button and the
     * playing flag.
     */
    public synchronized void stopAll() {
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();
            track.stopPlayback();
        }
        ActivityMain.instance.setPlayButtonState(false);
        this.playing = false;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Converts a pixel on the track with that id to seconds; it returns 0 when the id is absent.
     */
    public double getTimeAt(int id, int pixel) {
        double time = 0;

        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            int trackId = entry.getKey();

            ViewTrack track = entry.getValue();
            if (trackId == id) {
                time = track.pixelToSeconds(pixel);
            }
        }

        return time;
    }

    /**
     * Uses the first track, in map order, that has a non-empty file path: a pixelToSeconds result
     * of 1.25 returns 1250.0. It returns 0.0 when no track has a file.
     */
    public double toMillis(int pixel) {
        double millis = 0.0;

        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();
            String path = track.getFilePath();
            if (path != null && path.length() > 0) {
                millis = track.pixelToSeconds(pixel);
                millis *= 1000.0;
                break;
            }
        }

        return millis;
    }

    /**
     * Returns 0 when no track has the given id.
     */
    public int getSampleAt(int id, double seconds) {
        int result = 0;

        for (Map.Entry<Integer, ViewTrack> entry : tracks.entrySet()) {
            int idx = entry.getKey();
            ViewTrack track = entry.getValue();
            if (idx == id) {
                result = track.secondsToSample(seconds);
            }
        }

        return result;
    }

    /**
     * Returns the selected track's position in map order, not its id. For keys in order 3, 0, 5
     * with 5 selected, the result is 2; it returns -1 when the selected id is missing.
     */
    public int getSelectedIndex() {
        int position = 0;
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            int idx = entry.getKey();
            if (this.selectedId == idx) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Returns 0 when the id is absent.
     */
    public int getStartMarker(int idx) {
        int coord = 0;

        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            int id = entry.getKey();
            ViewTrack track = entry.getValue();
            if (id == idx) {
                coord = track.getStartMarker();
            }
        }

        return coord;
    }

    /**
     * Reads the end position of the selected track, or 0 when the selected id has no track.
     */
    public int getSelectedEnd() {
        int coord = 0;

        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            int id = entry.getKey();
            ViewTrack track = entry.getValue();
            if (id == this.selectedId) {
                coord = track.getEndPosition();
            }
        }

        return coord;
    }

    /**
     * Calls openTrack with null for ids 0 through 8, then detaches every view, including the
     * bottom bar, and empties the map. Unlicensed users get the bar back.
     */
    public void resetAll() {
        int i = 0;
        try {
            for (i = 0; i < 9; ++i) {
                ActivityMain.openTrack(i, null);
            }

            trackContainer.removeAllViews();
            this.tracks.clear();
            if (!BillingManager.isLicensed() && this.earnButton != null) {
                this.setupEarnButton();
            }

            this.trackContainer.invalidate();
        } catch (Exception e) {
            for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
                int id = entry.getKey();
                ViewTrack track = this.tracks.get(id);
                track.releaseTrack();
            }
        }
    }

    /**
     * Unlike syncWaveforms, this also moves the first track's waveform.
     */
    public void setWaveformPositions(int position) {
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();
            track.setWaveformPosition(position);
        }
    }

    /**
     * The work runs on a new thread, so the file is written after this method returns. Tracks and
     * dashboard knobs are read from that thread.
     */
    public void saveProjectFile(final String outFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                if (projectData == null) {
                    projectData = new ProjectData();
                }

                File saveFile = new File(outFile);
                String saveDir = saveFile.getAbsolutePath();
                String fileName = saveFile.getName();
                // Strips the file name from the absolute path: "/x/Projects/song.json" gives
                // "/x/Projects/" and base name "song", so the audio folder is that directory plus
                // "/song". A name with no dot, or with only a leading one, gives an empty base
                // name, so the folder is the project directory itself.
                String prjDir = saveDir.replace(fileName, "");
                String baseName;
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex > 0) {
                    baseName = fileName.substring(0, dotIndex);
                } else {
                    baseName = "";
                }
                File path = new File(prjDir + "/" + baseName);
                if (!path.exists()) {
                    path.mkdirs();
                }

                try {

                    // Compares the folder's existing files with the tracks' file names and only
                    // logs the result. Any exception here is ignored, and saving continues.
                    for (File prevFile : path.listFiles()) {
                        boolean removed = false;
                        for (Map.Entry<Integer, ViewTrack> entry : tracks.entrySet()) {
                            ViewTrack track = entry.getValue();
                            File file = new File(track.getFilePath());
                            if (prevFile.getName().equals(file.getName())) {
                                removed = true;
                            }
                            Log.v("ProjectSaveTemp", prevFile.getAbsolutePath());
                            Log.v("ProjectSaveSound", file.getAbsolutePath());
                        }
                        if (!removed) {
                            Log.v("ProjectSave", "Delete file name not same");
                        }
                    }
                } catch (Exception e) {

                }

                // Cleared so the list holds exactly one item per current track, in map order.
                projectData.items.clear();

                int index = 0;
                for (Map.Entry<Integer, ViewTrack> entry : tracks.entrySet()) {
                    ViewTrack track = entry.getValue();

                    // A track with no pending source gets an empty path.
                    AudioSource source = track.getPendingTrack();
                    String sourcePath;
                    if (source != null) {
                        sourcePath = source.getPath();
                    } else {
                        sourcePath = "";
                    }

                    Log.v("ProjectSaveSource", sourcePath);

                    File srcFile = new File(sourcePath);
                    String sourceName = srcFile.getName();
                    File dstFile = new File(path + "/" + sourceName);
                    Log.v("ProjectSaveTarget", dstFile.getAbsolutePath());
                    boolean copied = false;

                    // No copy is made when the audio already sits at its destination path. A
                    // failed copy leaves copied false, so the item keeps the original path.
                    if (!dstFile.equals(srcFile)) {
                        try {

                            ActivityMain.copyFile(srcFile, dstFile);
                            copied = true;
                        } catch (Exception e) {

                        }
                    } else {
                        Log.v("ProjectSave", "Copy don't save file same");
                        copied = true;
                    }


                    if (copied) {
                        // After a copy, the item records the copy's path and the source is
                        // repointed to it, so a later save of the same project finds source and
                        // destination equal and skips copying.
                        sourcePath = dstFile.getAbsolutePath();
                        if (source != null) {
                            source.setFile(dstFile);
                        }
                        Log.v("ProjectFile", "File Moved successfully");
                    }


                    if (dstFile.exists()) {
                        Log.v("ProjectFile", dstFile.getAbsolutePath());
                    }

                    final TrackItem item = new TrackItem();
                    item.path = sourcePath;
                    item.offset = track.getTrackOffset();
                    item.volume = track.getVolumeLevel();

                    track.getStartMarker();
                    track.getEndPosition();

                    // Stores twenty knob values for this track's map index, scaled by 100 and
                    // truncated toward zero: 0.456 is saved as 45.
                    for (int j = 0; j < 20; ++j) {
                        item.effects[j] = (int) (dashboard.knobs[j].loadValue(index) * 100.0F);
                    }

                    projectData.items.add(item);
                    index++;
                }

                String result = gson.toJson(projectData);
                final File prj = new File(TrackGroup.projectsDir);
                final File prjFile = new File(outFile);
                if (!prj.exists()) {
                    prj.mkdirs();
                }

                try {
                    // The JSON is written to outFile, which may lie outside projectsDir, using
                    // String.getBytes with the platform's default charset.
                    prjFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(prjFile);
                    fos.write(result.getBytes());
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }




    /**
     * Runs on the caller's thread. It reads the whole file into a buffer sized by available(),
     * parses it with Gson and adds one track per item in saved order, so item index i lines up
     * with the knob index used when saving.
     */
    public void loadProject(String projectFile) {
        int i = 0;
        Gson gson = new Gson();
        File file = new File(projectFile);
        if (file.exists()) {
            try {

                FileInputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                String strProject = new String(buffer);
                this.projectData = gson.fromJson(strProject, ProjectData.class);
                // Gson returns null for empty input; the method then returns early, before the
                // final selectTrack.
                if (this.projectData == null) {
                    fis.close();
                    return;
                }

                for (i = 0; i < this.projectData.items.size(); ++i) {
                    ProjectData data = this.projectData;
                    TrackItem item;
                    if (data.items.size() <= i) {
                        item = null;
                    } else {
                        item = data.items.get(i);
                    }
                    this.addLoadedTrack(item.path, item.offset, item.volume);
                    boolean hasEffects = false;
                    int knob = 0;

                    // Looks for any non-zero effect value. Items whose twenty values are all zero
                    // leave the dashboard's knob values for that index as they were.
                    while (true) {
                        if (knob >= 20) {
                            break;
                        }

                        if (item.effects[knob] != 0) {
                            hasEffects = true;
                            break;
                        }

                        ++knob;
                    }

                    if (hasEffects) {

                        for (int idx = 0; idx < 20; ++idx) {
                            dashboard.saveKnobValue(i, idx, item.effects[idx]);
                        }
                    }

                }
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs whenever the file exists, even after an IOException, and selects the track with
            // id 0.
            instance.selectTrack(0);
        }
    }
    /**
     * Counts the tracks that are not shown, which layoutTracks needs to share out the height,
     * then asks the container to lay out again.
     */
    public void refreshLayout() {
        this.hiddenCount = 0;

        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            ViewTrack track = entry.getValue();
            track.forceLayout();
            track.updateLayout();
            if (!track.isShown()) {
                ++this.hiddenCount;
            }
        }

        // The container is re-read from ViewTrackGroup.instance before use.
        this.trackContainer = ViewTrackGroup.instance;
        TrackGroup group = this.trackContainer.trackGroup;
        if (group != null) {
            group.invalidateAll();
        }

        // forceLayout only marks the container; its onLayout, and with it layoutTracks, runs when
        // the next layout pass reaches it.
        this.trackContainer.forceLayout();
    }
    /**
     * Redraws every track and then the container.
     */
    public void invalidateAll() {
        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            int id = entry.getKey();
            ViewTrack viewTrack = this.tracks.get(id);
            viewTrack.invalidate();
        }

        ViewTrackGroup.instance.invalidate();
    }

    /**
     * Clears both the previously stored container and the current ViewTrackGroup.instance, which
     * may be the same view. It then adds the bar back for unlicensed users, re-adds every track in
     * map order and finishes with refreshLayout.
     */
    public void rebuildLayout() {
        this.trackContainer.removeAllViews();
        this.trackContainer = ViewTrackGroup.instance;
        this.trackContainer.removeAllViews();
        if (!BillingManager.isLicensed()) {
            if (this.earnButton == null) {
                this.earnButton = new Button(context);
            }

            this.earnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingManager billingManager = BillingManager.getInstance(TrackGroup.this.context);
                    billingManager.purchasePro();
                }
            });
            // A view that still has a parent must be detached before another addView, or Android
            // throws IllegalStateException.
            if (this.earnButton != null) {
                ViewGroup parent = (ViewGroup) this.earnButton.getParent();
                if (parent != null) {
                    parent.removeView(this.earnButton);
                }
            }

            this.setupEarnButton();
        }

        for (Map.Entry<Integer, ViewTrack> entry : this.tracks.entrySet()) {
            int id = entry.getKey();
            ViewTrack track = this.tracks.get(id);
            // Each track is reset, put in mode 1, made visible and moved to the current container.
            track.resetState();
            track.mode = 1;
            track.setVisibility(View.VISIBLE);
            ViewGroup parent = (ViewGroup) track.getParent();
            if (parent != null) {
                parent.removeView(track);
            }

            ViewTrackGroup.instance.addView(track);
        }

        this.refreshLayout();
    }

    /**
     * Stores the mode and copies it to every track now in the map; tracks added later are not
     * updated here.
     */
    public void setMode(int m) {
        this.mode = m;
        Iterator<Map.Entry<Integer, ViewTrack>> iterator = this.tracks.entrySet().iterator();

        while (iterator.hasNext()) {
            iterator.next().getValue().mode = this.mode;
        }

    }

    /**
     * Adds each bar view only when it has no parent, so repeated calls do not re-add a child,
     * which would throw. It then restyles the earn button and sets its click to
     * BillingManager.purchasePro.
     */
    final void setupEarnButton() {
        if (this.earnButton != null && this.earnButton.getParent() == null) {
            ViewTrackGroup.instance.addView(this.earnButton);
        }
        if (this.tokenLabel != null && this.tokenLabel.getParent() == null) {
            ViewTrackGroup.instance.addView(this.tokenLabel);
        }
        if (this.actionButton != null && this.actionButton.getParent() == null) {
            ViewTrackGroup.instance.addView(this.actionButton);
        }

        if (this.earnButton != null) {
            this.earnButton.setText(context.getString(R.string.earn_tokens));
            this.earnButton.setTextSize(12);
            this.earnButton.setTypeface(null, Typeface.BOLD);
            this.earnButton.setGravity(Gravity.CENTER);
            this.earnButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 13);
            param.gravity = Gravity.CENTER;
            this.earnButton.setLayoutParams(param);
            this.earnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingManager billingManager = BillingManager.getInstance(context);
                    billingManager.purchasePro();
                }
            });

            this.earnButton.setBackgroundResource(R.drawable.smalltimer_button_blue);
            this.earnButton.setTextColor(Color.WHITE);


        }
    }

    /**
     * Shows a confirm dialog whose positive button calls ActivityMain.instance.showRewardedAd. Any
     * exception from show is ignored.
     */
    final void toggleGroup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Earn Token");
        builder.setMessage("Do you want to earn 1 token by watching a rewarded ad completely? We also reward 1 token for your click. Please click Earn Token button in order to apply effects and save projects without ads later.");
        builder.setPositiveButton("Earn Token (Ad)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityMain.instance.showRewardedAd();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();            //dismiss the dialog
            }
        });
        try {
            builder.show();
        } catch (Exception ex) {
        }
    }
    /**
     * len is in milliseconds: bytes = rate × bits × channels × len / 1000 / 8. For 44100 Hz, 16
     * bits, 2 channels and len 10, that is 14112000 / 1000 / 8 = 1764. The product is taken in
     * long before the division in double, and the result is truncated.
     */
    final long getByteOffset(int trackId, int len) {
        long srate = ActivityMain.getSampleRate(trackId);
        double bytes = srate * ActivityMain.getBitDepth(trackId) * ActivityMain.getChannelNum(trackId) * len / 1000.0 / 8.0;
        return (long)bytes;
    }

    /** Called once the main screen's views exist; unlicensed users get the bottom bar. */
    public void init() {
        // The container is re-read here because the constructor may have run before the views
        // existed.
        this.trackContainer = ViewTrackGroup.instance;
        if (!BillingManager.isLicensed()) {
            setupEarnButton();
        }
        refreshLayout();
    }

    /** Timeline pixel of a cursor x on the track view. */
    public double toPosition(int x) {
        // Example: scroll 300 and x 40 give 340.0.
        return this.scrollPosition + x;
    }

    /** A zoom on one track zooms every track alike: the group's lines and scroll share one scale. */
    public void setZoomLevel(int level) {
        // The other tracks' zoom steps call back here; only the first call brings them along.
        if (zooming) return;
        zooming = true;
        for (ViewTrack track : this.tracks.values()) {
            track.zoomTo(level);
        }
        zooming = false;
    }

    /** A track paused itself: the group no longer counts as playing. */
    public void pauseAt(int id, int position) {
        this.playing = false;
    }

    /**
     * Playback is stopped before a save starts.
     */
    public void prepareSave() {
        stopAll();
    }

    /** Overwrite (answered yes): the old project goes and the session is written in its place. */
    public boolean deleteFile(String path) {
        // Returns whether the delete succeeded, but createProject runs either way and writes
        // asynchronously.
        boolean deleted = new File(path).delete();
        createProject(path);
        return deleted;
    }

    /** After a track was removed: the selection moves to the first track left. */
    public void onTracksChanged() {
        // Example: keys 2 and 5 with id 0 selected move the selection to 2. An empty map leaves
        // the selection as it is.
        this.trackCount = this.tracks.size();
        if (!this.tracks.containsKey(this.selectedId) && !this.tracks.isEmpty()) {
            selectTrack(this.tracks.keySet().iterator().next());
        }
        refreshLayout();
    }

    /**
     * Stops playback first, then reopens every id with null, detaches the views and empties the
     * map.
     */
    public void closeProject() {
        stopAll();
        resetAll();
    }

    /**
     * refreshLayout runs after loading, so the hidden count and layout include the new tracks.
     */
    public void openProject(String path) {
        loadProject(path);
        refreshLayout();
    }

    /**
     * Delegates to saveProjectFile, so the write finishes on a background thread after this call
     * returns.
     */
    public void createProject(String path) {
        saveProjectFile(path);
    }
}
