package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import app.dorrato.support.CounterStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The effect knobs, their offline render and the presets, through the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EffectsJobsTest {

    @After
    public void emptyEngine() {
        AppRun.emptyEngine();
    }

    /** A finger on the knob's bar at the height of the given progress (0 bottom, 100 top), then lifted. */
    private static void touch(ViewFxKnob knob, int progress) {
        ViewSeekBarV bar = knob.seekBar;
        float y = bar.getHeight() * (100 - progress) / 100f + 0.1f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, y, 0));
        }
        AppRun.run(50);
    }

    /** Waits (up to 20 s) until the track's new file is loaded with about the given duration. */
    private static void waitDuration(ActivityMain activity, int id, double ms) throws Exception {
        for (int i = 0; i < 400 && Math.abs(ActivityMain.getDuration(id) - ms) > 50; i++) {
            Thread.sleep(50);
            AppRun.run(50);
        }
        AppRun.waitLoaded(activity.trackGroup.getTrack(id));
    }

    @Test
    public void speedKnobRendersTheSelectionAndRenderAllTheChangedTracks() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        for (int id = 0; id < 2; id++) {
            activity.trackGroup.loadTrack(id, AppRun.sine(activity.getCacheDir(), "t" + id + ".wav", 4.0).getPath(), false, 0);
            AppRun.waitLoaded(activity.trackGroup.getTrack(id));
        }
        activity.trackGroup.selectTrack(0);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewTrack track = activity.trackGroup.getTrack(0);
        track.setStartMarker(track.millisToPixels(2000));

        // Effects tab: five pages of four knobs; a finger at the top of speed's bar (page 2) sets
        // 2x; the edit menu's last button renders the selection (2..4 s) only.
        ViewSortTab tabs = activity.findViewById(R.id.sortTab);
        tabs.tabs[3].performClick();
        activity.dashboard.tabButtons[1].performClick();
        AppRun.run(100);
        assertEquals(View.GONE, activity.dashboard.knobs[0].getVisibility());
        touch(activity.dashboard.knobFive, 100);
        tabs.tabs[2].performClick();
        ViewMenuEdit edit = activity.findViewById(R.id.menuEdit);
        edit.editButtons[6].performClick();
        waitDuration(activity, 0, 3000);
        assertEquals(3000.0, ActivityMain.getDuration(0), 50.0);

        // Home menu, third button: renders every changed track (track 1: 2x, and "-" ten times
        // takes its mid band from 1 to 0), for a credit.
        activity.trackGroup.selectTrack(1);
        tabs.tabs[3].performClick();
        AppRun.run(100);
        touch(activity.dashboard.knobFive, 100);
        activity.dashboard.tabButtons[0].performClick();
        AppRun.run(100);
        for (int i = 0; i < 10; i++) {
            activity.dashboard.knobs[1].minusButton.performClick();
        }
        AppRun.run(50);
        tabs.tabs[0].performClick();
        CounterStore.setCount(activity, 1);
        ViewMenuHome home = activity.findViewById(R.id.menuHome);
        home.buttons[2].performClick();
        waitDuration(activity, 1, 2000);
        assertEquals(2000.0, ActivityMain.getDuration(1), 50.0);
        assertEquals(3000.0, ActivityMain.getDuration(0), 50.0);
        assertTrue(AppRun.peak(new java.io.File(activity.getCacheDir(), "t10.wav")) < 2000);
    }

    @Test
    public void aRenderWithNoKnobChangedClosesItsDialog() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        activity.trackGroup.loadTrack(0, AppRun.sine(activity.getCacheDir(), "t0.wav", 2.0).getPath(), false, 0);
        AppRun.waitLoaded(activity.trackGroup.getTrack(0));
        activity.trackGroup.selectTrack(0);
        // The edit menu's render with every knob at its default renders nothing and closes its
        // dialog.
        ((ViewSortTab) activity.findViewById(R.id.sortTab)).tabs[2].performClick();
        ((ViewMenuEdit) activity.findViewById(R.id.menuEdit)).editButtons[6].performClick();
        for (int i = 0; i < 200 && (i == 0 || activity.dashboard.progressDialog.isShowing()); i++) {
            Thread.sleep(50);
            AppRun.run(50);
        }
        assertFalse(activity.dashboard.progressDialog.isShowing());
        assertEquals(2000.0, ActivityMain.getDuration(0), 50.0);
    }

    private static void menu(ActivityMain activity, int item) {
        activity.findViewById(R.id.menuButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void presetsSaveSelectResetAndDelete() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewDashboard dashboard = activity.dashboard;
        ((ViewSortTab) activity.findViewById(R.id.sortTab)).tabs[3].performClick();
        AppRun.run(100);
        touch(dashboard.knobs[0], 40);
        assertEquals(2.0f, dashboard.knobs[0].value, 0.001f);

        // Save: the preset screen stores the knobs under the typed name.
        menu(activity, R.id.savePreset);
        Intent save = shadowOf(activity).getNextStartedActivity();
        ActivityPreset preset = Robolectric.buildActivity(ActivityPreset.class, save).setup().get();
        preset.nameInput.setText("Mine");
        preset.saveButton.performClick();
        assertTrue(preset.isFinishing());
        String stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("FxPresets", "");
        assertTrue(stored.contains("\"Mine\""));

        // Select: another preset, then "Mine" again, from the spinner.
        int mine = activity.spinner.getCount() - 1;
        assertEquals("Mine", activity.spinner.getItemAtPosition(mine));
        activity.spinner.setSelection(0);
        AppRun.run(100);
        assertEquals(1.0f, dashboard.knobs[0].value, 0.001f);
        activity.spinner.setSelection(mine);
        AppRun.run(100);
        assertEquals(2.0f, dashboard.knobs[0].value, 0.001f);

        // Saving under an existing name selects that preset in the spinner again.
        activity.spinner.setSelection(0);
        AppRun.run(100);
        menu(activity, R.id.savePreset);
        preset = Robolectric.buildActivity(ActivityPreset.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        preset.nameInput.setText("Mine");
        preset.saveButton.performClick();
        AppRun.run(100);
        assertEquals(mine, activity.spinner.getSelectedItemPosition());

        // Reset keeps the knobs' values with every effect off; delete removes the preset.
        menu(activity, R.id.resetPreset);
        EffectPreset current = dashboard.presetBank.findByName("Mine");
        assertEquals(2.0f, current.levels[0], 0.001f);
        assertFalse(current.enabled[0]);
        menu(activity, R.id.deletePreset);
        stored = PreferenceManager.getDefaultSharedPreferences(activity).getString("FxPresets", "");
        assertFalse(stored.contains("\"Mine\""));
        assertEquals(mine, activity.spinner.getCount());

        // The default preset is never reset, also once the presets come back from storage.
        activity = AppRun.startGranted();
        dashboard = activity.dashboard;
        activity.spinner.setSelection(1);
        AppRun.run(100);
        activity.spinner.setSelection(0);
        AppRun.run(100);
        assertEquals("Manual", dashboard.currentPreset.name);
        ((ViewSortTab) activity.findViewById(R.id.sortTab)).tabs[3].performClick();
        AppRun.run(100);
        touch(dashboard.knobs[0], 80);
        menu(activity, R.id.resetPreset);
        assertEquals(1.0f, dashboard.presetBank.findByName("Manual").levels[0], 0.001f);
    }
}
