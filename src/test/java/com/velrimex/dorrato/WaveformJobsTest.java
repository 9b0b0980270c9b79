/*
 * Robolectric tests that drive ActivityMain's track views with built touch events: taps, drags and
 * a two-finger pinch on waveforms, the group's seek bar, the two markers, edit mode 2 and the
 * header's number picker. Each test starts the activity with AppRun.startGranted, loads generated
 * sine files into trackGroup slots, waits for them, and then reads positions, zoom, scroll and
 * offset back from the views. The landscape 800x480 dp screen is mdpi, so one dp is one pixel and
 * the x values in the events are both. AppRun.emptyEngine is called after each test, whether it
 * passed or failed.
 */
package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Touching a track's waveform, markers and header, through ActivityMain. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WaveformJobsTest {

    @After
    public void emptyEngine() {
        AppRun.emptyEngine();
    }

    /**
     * Builds one finger pointer per x value, with ids 0 to n-1 in argument order, all at y 50; for
     * example, event(ACTION_MOVE, 300, 440) places pointer 0 at x 300 and pointer 1 at x 440. Down
     * time and event time are both now, precision is 1, and meta state, buttons, device, edge
     * flags, source and flags are 0.
     */
    private static MotionEvent event(int action, float... xs) {
        int n = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static ViewTrack loaded(ActivityMain activity) throws Exception {
        return loaded(activity, AppRun.sine(activity.getCacheDir(), "ten.wav", 10.0));
    }

    /**
     * Loads the file into slot 0 and blocks in AppRun.waitLoaded. It then selects the track and
     * draws the whole window once into a bitmap of the window's size before returning the track.
     */
    private static ViewTrack loaded(ActivityMain activity, File file) throws Exception {
        activity.trackGroup.loadTrack(0, file.getPath(), false, 0);
        ViewTrack track = activity.trackGroup.getTrack(0);
        AppRun.waitLoaded(track);
        activity.trackGroup.selectTrack(0);
        activity.trackGroup.selectTrack(0);
        // One frame drawn: the waveform knows then how much of it shows.
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return track;
    }

    /**
     * Searches only the track's direct children, in child order; the marker test relies on that
     * order, taking get(0) as the start marker and get(1) as the end one.
     */
    private static List<View> children(ViewTrack track, Class<?> type) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < track.getChildCount(); i++) {
            if (type.isInstance(track.getChildAt(i))) {
                found.add(track.getChildAt(i));
            }
        }
        return found;
    }

    @Test
    public void tapSeeksPinchZoomsAndTheSeekBarScrolls() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewTrack track = loaded(activity);
        View waveform = children(track, ViewWaveform.class).get(0);

        // A down and an up at one x make a tap, so the playback position must then be the time
        // under x 100, in ms, within 1 ms.
        waveform.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        waveform.onTouchEvent(event(MotionEvent.ACTION_UP, 100));
        assertEquals(track.pixelToSeconds(100) * 1000, ActivityMain.getPlaybackPosition(), 1.0);

        // A pinch on another track zooms every track alike; a tap on this one then seeks to the
        // time under the finger.
        activity.trackGroup.loadTrack(1, AppRun.sine(activity.getCacheDir(), "other.wav", 10.0).getPath(), false, 0);
        ViewTrack other = activity.trackGroup.getTrack(1);
        AppRun.waitLoaded(other);
        View pinched = children(other, ViewWaveform.class).get(0);
        // Pixels per second on the untouched track 0 before the pinch, so the later check shows
        // the zoom reached it.
        int oneSecond = track.millisToPixels(1000);
        pinched.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        // The second finger goes down at x 360, with pointer index 1 packed into the action's
        // index bits to match the second pointer that event() builds.
        pinched.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 360));
        // Five moves spread the fingers from 60 px apart to 140, 220, 300, 380 and 460 px.
        for (int spread = 80; spread <= 400; spread += 80) {
            pinched.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 360 + spread));
        }
        assertTrue(track.millisToPixels(1000) > oneSecond);
        assertEquals(other.millisToPixels(1000), track.millisToPixels(1000));
        activity.trackGroup.selectTrack(0);
        activity.trackGroup.selectTrack(0);
        waveform.onTouchEvent(event(MotionEvent.ACTION_DOWN, 200));
        waveform.onTouchEvent(event(MotionEvent.ACTION_UP, 200));
        // The expected time comes from the other track, which holds only if both tracks map x 200
        // to the same time after the shared zoom.
        assertEquals(other.pixelToSeconds(200) * 1000, ActivityMain.getPlaybackPosition(), 1.0);

        // Calls the seek bar's listener directly, as a user change to progress 50.
        SeekBar scrollBar = ViewTrackGroup.instance.seekBar;
        shadowOf(scrollBar).getOnSeekBarChangeListener().onProgressChanged(scrollBar, 50, true);
        AppRun.run(50);
        assertTrue(track.getWaveformScroll() > 0);

        // A drag on this track's waveform scrolls the other track's waveform alike.
        int scroll = track.getWaveformScroll();
        // The finger moves from x 300 to 200, 100 px left, so the scroll of both tracks must rise
        // by exactly 100.
        waveform.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        waveform.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200));
        assertEquals(scroll + 100, track.getWaveformScroll());
        assertEquals(scroll + 100, other.getWaveformScroll());
    }

    @Test
    public void everyColumnOfTheWaveformShowsItsLevel() throws Exception {
        // 2.6 s, silent for its first 56 frames: at the first zoom level every fourth column
        // falls on a whole frame (column 40 on frame 70).
        ActivityMain activity = AppRun.startGranted();
        File file = AppRun.sine(activity.getCacheDir(), "half.wav", 2.6);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Zeroes 56 * 1024 * 2 = 114688 bytes after the 44-byte WAV header, which are the 56
        // silent frames named above.
        Arrays.fill(bytes, 44, 44 + 56 * 1024 * 2, (byte) 0);
        Files.write(file.toPath(), bytes);
        ViewWaveform waveform = (ViewWaveform) children(loaded(activity, file), ViewWaveform.class).get(0);
        Bitmap bitmap = Bitmap.createBitmap(waveform.getWidth(), waveform.getHeight(), Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(bitmap));
        int y = waveform.width * 3 / 4;
        // Column 40 falls on frame 70, past the silent part; column 41 lies between whole frames
        // and must be drawn at that row the same as column 40.
        assertEquals(bitmap.getPixel(41, y), bitmap.getPixel(40, y));
    }

    @Test
    public void markersSetTheSelectionAndModeTwoDragShiftsTheTrack() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewTrack track = loaded(activity);
        List<View> markers = children(track, ViewMarker.class);
        int end = track.getEndPosition();

        markers.get(0).onTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
        markers.get(0).onTouchEvent(event(MotionEvent.ACTION_MOVE, 70));
        assertEquals(60, track.getStartMarker());
        // The end marker moves 50 px left, from x 200 to 150, so the end position must drop by 50
        // from the value read before any drag.
        markers.get(1).onTouchEvent(event(MotionEvent.ACTION_DOWN, 200));
        markers.get(1).onTouchEvent(event(MotionEvent.ACTION_MOVE, 150));
        assertEquals(end - 50, track.getEndPosition());

        // Edit menu, third button: mode 2, where dragging the waveform moves the track in time.
        ViewMenuEdit edit = activity.findViewById(R.id.menuEdit);
        edit.editButtons[2].performClick();
        View waveform = children(track, ViewWaveform.class).get(0);
        waveform.onTouchEvent(event(MotionEvent.ACTION_DOWN, 300));
        waveform.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200));
        // A 100 px drag, from 300 to 200, sets the offset to the time of 100 px in ms, cut to an
        // int.
        assertEquals((int) (track.pixelToSeconds(100) * 1000), track.getTrackOffset());

        // The header's offset field sets the offset as typed (shown negated).
        AppRun.run(50);
        ViewNumberPicker picker = (ViewNumberPicker) children(track, ViewNumberPicker.class).get(0);
        picker.valueEditor.setText("-1500");
        AppRun.run(50);
        assertEquals(1500, track.getTrackOffset());

        // Holding its minus or plus button steps the value until the gesture ends, also when the
        // gesture ends as a cancel.
        for (View button : new View[] {picker.decrementButton, picker.incrementButton}) {
            // Waits up to 200 rounds, each of at least 50 ms, for pressState to change from its
            // value before the press.
            int start = picker.pressState;
            button.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5));
            for (int i = 0; i < 200 && picker.pressState == start; i++) {
                Thread.sleep(50);
                AppRun.run(50);
            }
            button.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 5));
            // pressState is recorded after a 300 ms wait; one more second must leave it unchanged,
            // showing the stepping stopped with the cancel.
            Thread.sleep(300);
            AppRun.run(50);
            int stopped = picker.pressState;
            Thread.sleep(1000);
            AppRun.run(50);
            assertEquals(stopped, picker.pressState);
        }
    }
}
