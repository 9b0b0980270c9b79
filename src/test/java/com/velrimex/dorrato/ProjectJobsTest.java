package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.dorrato.support.CounterStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Projects from the home menu: backup, create, delete all, open, overwrite and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ProjectJobsTest {

    @After
    public void emptyEngine() {
        AppRun.emptyEngine();
    }

    private static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppRun.run(50);
    }

    /** The home menu's projects button with one credit: the projects screen, for that credit. */
    private static ActivityProject projects(ActivityMain activity, ViewMenuHome home) {
        CounterStore.setCount(activity, 1);
        home.buttons[1].performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0, CounterStore.getCount(activity));
        return Robolectric.buildActivity(ActivityProject.class, open).setup().get();
    }

    /** Types the name and presses the screen's Create button, which shows beside the list. */
    private static void create(ActivityProject screen, String name) {
        ((EditText) screen.findViewById(R.id.new_folder_name)).setText(name);
        View create = screen.findViewById(R.id.ok_button);
        assertTrue(create.isShown());
        create.performClick();
    }

    private static void click(ActivityProject screen, String name) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void backupCreateDeleteAllOpenOverwriteAndDelete() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        activity.trackGroup.loadTrack(0, AppRun.sine(activity.getExternalFilesDir(null), "p.wav", 1.5).getPath(), false, 0);
        AppRun.waitLoaded(activity.trackGroup.getTrack(0));
        ViewMenuHome home = activity.findViewById(R.id.menuHome);

        // No credit: the project menu instead of the screen; its backup writes backup.prj.
        CounterStore.setCount(activity, 0);
        home.buttons[1].performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        answer(DialogInterface.BUTTON_NEUTRAL);
        File backup = new File(TrackGroup.projectsDir, "backup.prj");
        waitFor(backup);
        assertTrue(backup.length() > 0);

        // Create: the name typed in the projects screen, then its Create button.
        ActivityProject screen = projects(activity, home);
        create(screen, "song");
        File song = new File(TrackGroup.projectsDir, "song.prj");
        waitFor(song);
        assertTrue(screen.isFinishing());

        // Delete all: after the question, the session starts anew with empty tracks.
        home.buttons[0].performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, activity.trackGroup.tracks.size());
        assertNull(activity.trackGroup.getTrack(0).getTrack());
        assertEquals(0.0, ActivityMain.getDuration(0), 0.0);

        // Open: a second tap on the project's row loads its tracks.
        screen = projects(activity, home);
        click(screen, "song.prj");
        click(screen, "song.prj");
        assertTrue(screen.isFinishing());
        AppRun.run(100);
        AppRun.waitLoaded(activity.trackGroup.getTrack(activity.trackGroup.tracks.keySet().iterator().next()));
        assertEquals(1500.0, ActivityMain.getDuration(0), 30.0);

        // Overwrite: the existing name asks first; cancel keeps the old project, yes writes the
        // session (now with a second track) in its place.
        activity.trackGroup.loadTrack(1, AppRun.sine(activity.getExternalFilesDir(null), "q.wav", 1.0).getPath(), false, 0);
        AppRun.waitLoaded(activity.trackGroup.getTrack(1));
        screen = projects(activity, home);
        create(screen, "song");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new String(Files.readAllBytes(song.toPath())).contains("q.wav"));
        create(screen, "song");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The old file goes at once; the new one is written off the main thread.
        for (int i = 0; i < 100 && !(song.exists() && new String(Files.readAllBytes(song.toPath())).contains("q.wav")); i++) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(song.toPath())).contains("q.wav"));

        // Delete: the selected project, after the question.
        screen = projects(activity, home);
        click(screen, "backup.prj");
        screen.findViewById(R.id.delete_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(backup.exists());

        // Folders: a folder in the projects folder is listed, and its row browses into it.
        File folder = new File(TrackGroup.projectsDir, "takes");
        folder.mkdirs();
        Files.write(new File(folder, "take.prj").toPath(), new byte[] {1});
        screen = projects(activity, home);
        click(screen, "takes");
        click(screen, "take.prj");
        assertEquals("take.prj", ((EditText) screen.findViewById(R.id.new_folder_name)).getText().toString());
    }
}
