package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.NumberPicker;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Cut, move, erase a selection and truncate a track, through the edit and track menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EditJobsTest {

    @After
    public void emptyEngine() {
        AppRun.emptyEngine();
    }

    /** Loads the file into track 0, selects it and draws a frame; returns the selection's ms
     * (start marker at startMs, end marker where loading set it). */
    private static double select(ActivityMain activity, File wav, int startMs) throws Exception {
        activity.trackGroup.loadTrack(0, wav.getPath(), false, 0);
        ViewTrack track = activity.trackGroup.getTrack(0);
        AppRun.waitLoaded(track);
        activity.trackGroup.selectTrack(0);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        track.setStartMarker(track.millisToPixels(startMs));
        return (track.pixelToSeconds(track.getEndPosition()) - track.pixelToSeconds(track.getStartMarker())) * 1000;
    }

    private static double run(ActivityMain activity, View button) throws Exception {
        button.performClick();
        // The edit runs on an Export*Thread, which hands the new file to the track when it ends.
        do {
            Thread.sleep(20);
            AppRun.run(20);
        } while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getSimpleName().startsWith("Export")));
        AppRun.run(100);
        AppRun.waitLoaded(activity.trackGroup.getTrack(0));
        return ActivityMain.getDuration(0);
    }

    @Test
    public void cutMoveEraseTheSelectionAndTruncateTheTrack() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewMenuEdit edit = activity.findViewById(R.id.menuEdit);
        File dir = activity.getCacheDir();

        double selected = select(activity, AppRun.sine(dir, "cut.wav", 6.0), 1000);
        assertEquals(6000 - selected, run(activity, edit.editButtons[3]), 30.0);

        // A take named in capitals is cut into a new file too; the take itself stays whole.
        File take = AppRun.sine(dir, "TAKE.WAV", 6.0);
        long takeLength = take.length();
        selected = select(activity, take, 1000);
        assertEquals(6000 - selected, run(activity, edit.editButtons[3]), 30.0);
        assertEquals(takeLength, take.length());

        selected = select(activity, AppRun.sine(dir, "move.wav", 6.0), 1000);
        assertEquals(selected, run(activity, edit.editButtons[4]), 30.0);

        // The whole track selected: the erased file is silent.
        select(activity, AppRun.sine(dir, "erase.wav", 6.0), 0);
        assertEquals(6000.0, run(activity, edit.editButtons[5]), 30.0);
        assertEquals(0, AppRun.peak(new File(dir, "erase0.wav")), 0);

        // Track menu, fourth button: the number picker (2..50) keeps the first N seconds.
        select(activity, AppRun.sine(dir, "long.wav", 6.0), 1000);
        TrackMenuButtons menu = activity.findViewById(R.id.trackmenu_home);
        menu.buttons[3].performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker number = picker.findViewById(R.id.dialog_numberpicker);
        assertEquals(2, number.getMinValue());
        assertEquals(50, number.getMaxValue());
        number.setValue(4);
        assertEquals(4000.0, run(activity, picker.findViewById(R.id.dialog_offline_add)), 30.0);
    }

    @Test
    public void aCutThatFailsWithoutAMessageClosesTheProgressAndShowsTheError() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewMenuEdit edit = activity.findViewById(R.id.menuEdit);
        File dir = activity.getCacheDir();
        select(activity, AppRun.sine(dir, "gone.wav", 6.0), 1000);
        // The file is replaced by a shorter take after loading: reading it ends early (EOFException, no message).
        AppRun.sine(dir, "gone.wav", 0.5);
        run(activity, edit.editButtons[3]);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
