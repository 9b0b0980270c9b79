/*
 * Robolectric tests that drive ActivityMain's main screen by clicking its views: importing audio
 * through the file dialog and the system picker, the transport buttons, mute and solo, the track
 * header's actions, undo of processing, and recording a take with and without the microphone
 * grant. Each test starts the activity through AppRun, writes sine WAV files, loads them into
 * tracks, and then checks ActivityMain's static queries (durations, playback position, playing
 * state) or the peak of a file written by ActivityMain.mix. PickedFiles stands in for the system
 * picker's provider, and the import test sets its static fields before each pick to choose how it
 * answers.
 */
package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs through ActivityMain, on audio files the tests write. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainScreenJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test finds an emptied
     * engine even though the engine is reached through static calls rather than through an
     * activity instance.
     */
    @After
    public void emptyEngine() {
        AppRun.emptyEngine();
    }

    /** Answers the system picker's query with the picked file's path in "_data". */
    public static final class PickedFiles extends ContentProvider {
        /**
         * Static so the test can set it without holding the provider instance that Robolectric
         * creates; it must be set before the picked result is delivered.
         */
        static String path;
        /** The path's column: "_data", another (a document provider's) or none, with no cursor. */
        static String column;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null column is the case where the provider returns no cursor at all, rather than a
            // cursor without the path.
            if (column == null) {
                return null;
            }
            // The cursor has one column and one row; with column "_display_name" the row still
            // holds the path, but under a name other than "_data".
            MatrixCursor cursor = new MatrixCursor(new String[] {column});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The same type is reported for every uri.
            return "audio/wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // These tests only read from the provider, so each write call changes nothing and
            // reports null or zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Blocks until the track reports it has loaded, so callers can read durations at once; the
     * false and 0 are passed to loadTrack unchanged.
     */
    private static ViewTrack loadInto(ActivityMain activity, int id, File wav) throws Exception {
        activity.trackGroup.loadTrack(id, wav.getPath(), false, 0);
        ViewTrack track = activity.trackGroup.getTrack(id);
        AppRun.waitLoaded(track);
        return track;
    }

    @Test
    public void importsAFileThroughTheFileDialogAndThroughTheSystemPicker() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        File one = AppRun.sine(new File(ActivityMain.getMusicDirectory()), "one.wav", 1.0);
        TrackMenuButtons menu = activity.findViewById(R.id.trackmenu_home);

        // Open: the file dialog lists the music folder; the file's row loads it into the track.
        activity.trackGroup.selectTrack(1);
        // Robolectric records the started activity instead of launching it, so the test builds
        // DialogFile itself from the recorded intent.
        menu.buttons[0].performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogFile.class.getName(), open.getComponent().getClassName());
        DialogFile dialog = Robolectric.buildActivity(DialogFile.class, open).setup().get();
        ListView list = dialog.getListView();
        // The row stays -1 when no entry's text contains the name, which fails the assertion
        // below; if several entries match, the last one wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains("one.wav")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // The position serves as both the row position and its id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(dialog.isFinishing());
        // Loading happens after the dialog finishes, so queued work runs first; the 1.0 passed to
        // sine comes back as a duration of about 1000 ms.
        AppRun.run(100);
        AppRun.waitLoaded(activity.trackGroup.getTrack(1));
        assertEquals(1000.0, ActivityMain.getDuration(1), 30.0);

        // Import: the picked file is copied into the app's folder and loaded into track 0. A
        // provider that answers no path (no "_data" column, or no cursor) imports nothing.
        PickedFiles.path = AppRun.sine(new File(activity.getCacheDir(), "picked"), "two.wav", 2.0).getPath();
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        // The first two answers have no "_data" path and import nothing, so only the third pass
        // copies two.wav; track 0 then reports about 2000 ms.
        for (String column : new String[] {"_display_name", null, "_data"}) {
            PickedFiles.column = column;
            menu.buttons[1].performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // The uri's authority "picked" matches the one registered for PickedFiles above, so
            // the activity's query reaches that provider.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
            AppRun.run(100);
        }
        AppRun.waitLoaded(activity.trackGroup.getTrack(0));
        assertTrue(new File(activity.getExternalFilesDir(null), "two.wav").exists());
        assertEquals(2000.0, ActivityMain.getDuration(0), 30.0);

        // Leaving the app keeps the picked file: only its copy was loaded.
        activity.onDestroy();
        assertTrue(new File(PickedFiles.path).exists());
    }

    @Test
    public void playPauseSkipRewindAndStopAllAndPlayTheSelectedTrack() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewTrack track = loadInto(activity, 0, AppRun.sine(activity.getCacheDir(), "long.wav", 20.0));
        loadInto(activity, 1, AppRun.sine(activity.getCacheDir(), "other.wav", 20.0));

        activity.findViewById(R.id.buttonPlayPause).performClick();
        assertTrue(activity.trackGroup.isPlaying());
        assertTrue(ActivityMain.isTrackPlaying(0));
        activity.findViewById(R.id.buttonPlayPause).performClick();
        assertFalse(activity.trackGroup.isPlaying());
        assertFalse(ActivityMain.isTrackPlaying(0));

        // Skip and rewind move 5 s, whatever the number of tracks.
        double before = ActivityMain.getPlaybackPosition();
        activity.findViewById(R.id.buttonSkip).performClick();
        assertEquals(before + 5000.0, ActivityMain.getPlaybackPosition(), 1.0);
        activity.findViewById(R.id.buttonSkip).performClick();
        double skipped = ActivityMain.getPlaybackPosition();
        // Playing between the second skip and the rewind lets the position drift slightly, which
        // is why the tolerance widens to 100 ms.
        activity.findViewById(R.id.buttonPlayPause).performClick();
        activity.findViewById(R.id.buttonStop).performClick();
        assertEquals(skipped - 5000.0, ActivityMain.getPlaybackPosition(), 100.0);

        // Exit must leave both the track and the whole group stopped.
        activity.findViewById(R.id.buttonExit).performClick();
        assertFalse(ActivityMain.isTrackPlaying(0));
        assertFalse(activity.trackGroup.isPlaying());

        // The track menu's play button plays the selected track alone.
        activity.trackGroup.selectTrack(0);
        TrackMenuButtons menu = activity.findViewById(R.id.trackmenu_home);
        // The menu's third button toggles play of the selected track alone, so the second click
        // stops it.
        menu.buttons[2].performClick();
        assertTrue(ActivityMain.isTrackPlaying(0));
        menu.buttons[2].performClick();
        assertFalse(ActivityMain.isTrackPlaying(0));
        // Playing the track alone must not unload its audio.
        assertNotNull(track.getTrack());
    }

    @Test
    public void muteAllSilencesTheMixAndSoloAllKeepsMutedTracksSilent() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        loadInto(activity, 0, AppRun.sine(activity.getCacheDir(), "a.wav", 1.0));
        loadInto(activity, 1, AppRun.sine(activity.getCacheDir(), "b.wav", 1.0));
        File mix = new File(activity.getCacheDir(), "mix.wav");

        // Each mix writes a new file at the same path, and a peak of 0 means the output holds only
        // silence.
        activity.findViewById(R.id.buttonMuteAll).performClick();
        ActivityMain.mix(mix.getPath());
        assertEquals(0, AppRun.peak(mix));
        // A muted track's volume bar keeps it silent.
        activity.trackGroup.getTrack(0).volumeSeekBar.setProgress(75);
        ActivityMain.mix(mix.getPath());
        assertEquals(0, AppRun.peak(mix));

        // Soloing every track while all are muted still yields silence, because the mutes stay in
        // force.
        activity.findViewById(R.id.buttonSoloAll).performClick();
        ActivityMain.mix(mix.getPath());
        assertEquals(0, AppRun.peak(mix));

        // A second Mute All click unmutes, and the two full-volume sines then peak above 7000.
        activity.findViewById(R.id.buttonMuteAll).performClick();
        ActivityMain.mix(mix.getPath());
        assertTrue(AppRun.peak(mix) > 7000);
    }

    @Test
    public void trackVolumeClearAndDeleteAndExpand() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        ViewTrack track = loadInto(activity, 0, AppRun.sine(activity.getCacheDir(), "a.wav", 1.0));
        File mix = new File(activity.getCacheDir(), "mix.wav");

        track.volumeSeekBar.setProgress(25);
        assertEquals(25, track.getVolumeLevel());
        ActivityMain.mix(mix.getPath());
        assertEquals(4000, AppRun.peak(mix), 60);

        // The expand button toggles whether the track is shown; two clicks restore it.
        track.expandButton.performClick();
        assertFalse(track.isShown());
        track.expandButton.performClick();
        assertTrue(track.isShown());

        // The header's clear button asks first; confirming empties the track.
        track.clearButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(50);
        assertNull(track.getTrack());
        assertEquals(0.0, ActivityMain.getDuration(0), 0.0);

        // Closing removes track 0 itself, so one track remains and the selection moves to track 1.
        track.closeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(50);
        assertNull(activity.trackGroup.getTrack(0));
        assertEquals(1, activity.trackGroup.tracks.size());
        assertEquals(1, activity.trackGroup.getSelectedId());
    }

    @Test
    public void undoProcessingReloadsTheFileTheProcessedOneCameFrom() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        // take.wav (2.0 s) is written next to take0.wav (1.0 s); after undo, track 0 reports 2000
        // ms, which shows that take.wav was reloaded in place of take0.wav.
        AppRun.sine(activity.getCacheDir(), "take.wav", 2.0);
        ViewTrack track = loadInto(activity, 0, AppRun.sine(activity.getCacheDir(), "take0.wav", 1.0));
        activity.trackGroup.selectTrack(0);

        ViewMenuEdit edit = activity.findViewById(R.id.menuEdit);
        edit.editButtons[0].performClick();
        AppRun.waitLoaded(track);
        assertEquals(2000.0, ActivityMain.getDuration(0), 30.0);
    }

    @Test
    public void recordButtonRecordsATakeThatJoinsAsANewTrack() throws Exception {
        ActivityMain activity = AppRun.startGranted();
        // With track 1 selected, R.id.playButton is the button that starts the recorder, which is
        // opened for a result.
        activity.trackGroup.selectTrack(1);
        activity.findViewById(R.id.playButton).performClick();
        AppRun.run(100);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySoundRecorder.class.getName(), open.getComponent().getClassName());

        ActivitySoundRecorder recorder = Robolectric.buildActivity(ActivitySoundRecorder.class, open).setup().get();
        recorder.recordButton.performClick();
        // This is real time, so the take has some length; the check below allows 400 ms rather
        // than the full 500.
        Thread.sleep(500);
        recorder.recordButton.performClick();
        recorder.acceptButton.performClick();
        // Accepting adds the take as a third track, with id 2.
        assertEquals(3, activity.trackGroup.tracks.size());
        ViewTrack take = activity.trackGroup.getTrack(2);
        AppRun.waitLoaded(take);
        assertTrue(ActivityMain.getDuration(2) >= 400.0);
    }

    /** The user's answers to the app's last permission request: the microphone's, the rest the other. */
    private static void answer(ActivityMain activity, boolean microphone) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The loop drains the permission screens recorded as started; its body is empty on
        // purpose.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the system's permission screens, which the answers below stand for
        }
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // With microphone true, RECORD_AUDIO is granted and every other permission is denied;
            // with false, it is the other way round.
            boolean yes = Manifest.permission.RECORD_AUDIO.equals(asked.requestedPermissions[i]) == microphone;
            results[i] = yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The result is delivered directly, as the system would after its screens, and queued work
        // then runs for 100 ms.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        AppRun.run(100);
    }

    @Test
    public void recordButtonOpensTheRecorderOnTheMicrophonesGrant() throws Exception {
        // start rather than startGranted, so the click asks for permissions and answer supplies
        // the replies.
        ActivityMain activity = AppRun.start();
        activity.trackGroup.selectTrack(1);
        View record = activity.findViewById(R.id.playButton);

        // Storage granted, the microphone denied: no recorder.
        record.performClick();
        answer(activity, false);
        // Without the microphone nothing is started for a result, so the recorder does not open.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The microphone granted, storage denied (as newer systems always answer): the recorder.
        record.performClick();
        answer(activity, true);
        // The microphone grant alone is enough to open ActivitySoundRecorder.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySoundRecorder.class.getName(), open.getComponent().getClassName());
    }
}
