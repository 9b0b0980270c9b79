/*
 * Exports the mixdown through the home menu's save button under Robolectric, then checks the
 * written file, the media store entry and what the saved-file dialog offers. export drives the
 * whole path: it starts the app, loads a 2 s track and grants one credit. It then waits for the
 * save dialog, fills in name, type and format, and waits for the export to end. savedFileDialog
 * and stored read results back from the shown dialogs and the content resolver's recorded inserts,
 * and bitrateIndex reads the first MP3 frame header. MediaFiles is a small content provider that
 * one test registers under the media store authority, so that inserted items report a MIME type.
 */
package com.velrimex.dorrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import app.dorrato.support.CounterStore;
import app.dorrato.support.SaveDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Exporting the mixdown from the home menu's save button, and what follows the export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ExportJobsTest {

    /**
     * Resets the engine after each test, so the next test's start finds it empty.
     */
    @After
    public void emptyEngine() {
        AppRun.emptyEngine();
    }

    /** Starts the app with a 2 s track and one credit, and saves the mix as the user picks it. */
    private static ActivityMain export(String name, int type, int format) throws Exception {
        ActivityMain activity = AppRun.startGranted();
        // A 2 s sine in the cache folder goes into track 0 and must finish loading before the mix
        // can be saved.
        activity.trackGroup.loadTrack(0, AppRun.sine(activity.getCacheDir(), "in.wav", 2.0).getPath(), false, 0);
        AppRun.waitLoaded(activity.trackGroup.getTrack(0));
        // One credit, which the save spends; the check after the dialog appears expects 0.
        CounterStore.setCount(activity, 1);
        ViewMenuHome home = activity.findViewById(R.id.menuHome);
        home.buttons[4].performClick();
        // Polls up to 200 times at 50 ms for the save dialog, running the main looper between
        // sleeps.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof SaveDialog); i++) {
            Thread.sleep(50);
            AppRun.run(50);
        }
        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals(0, CounterStore.getCount(activity));
        ((EditText) save.findViewById(R.id.save_name_field)).setText(name);
        ((Spinner) save.findViewById(R.id.save_format_spinner)).setSelection(type);
        ((Spinner) save.findViewById(R.id.save_format_ext_spinner)).setSelection(format);
        AppRun.run(100);
        // The progress dialog that was in place before the click, so the loop below can tell when
        // the export shows a new one.
        Dialog before = activity.progressDialog;
        save.findViewById(R.id.save_save_button).performClick();
        // Until the export is registered, or its own progress dialog is closed by a failure.
        for (int i = 0; i < 400 && activity.pendingName == null && (activity.progressDialog == before || activity.progressDialog.isShowing()); i++) {
            Thread.sleep(50);
            AppRun.run(50);
        }
        // Lets the dialogs that follow the export come up.
        AppRun.run(200);
        return activity;
    }

    /** The saved-file dialog the export showed (other dialogs of the run may be shown after it). */
    private static AlertDialog savedFileDialog() {
        // Later dialogs may stand above it, so every shown dialog is searched for the title Saved.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Saved".contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no saved-file dialog");
    }

    /** The values the export put into the media store. */
    private static ContentValues stored(Context context, String key) {
        // The first recorded insert that carries the key; null when none does.
        for (ShadowContentResolver.InsertStatement s : shadowOf(context.getContentResolver()).getInsertStatements()) {
            if (s.getContentValues().containsKey(key)) {
                return s.getContentValues();
            }
        }
        return null;
    }

    @Test
    public void wavExportAsMusicOpensAndTheSaveButtonThenSharesIt() throws Exception {
        ActivityMain activity = export("mix", 0, 0);
        File wav = new File(ActivityMain.getDefaultDirectory(), "mix.wav");
        // The written WAV holds the mix rather than silence.
        assertTrue(AppRun.peak(wav) > 7000);
        ContentValues values = stored(activity, "is_music");
        assertEquals(Boolean.TRUE, values.getAsBoolean("is_music"));
        // The media store entry names the file by its path in _data.
        assertEquals(wav.getPath(), values.getAsString("_data"));

        // The saved-file dialog's open loads the export into the first track.
        savedFileDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(50);
        AppRun.waitLoaded(activity.trackGroup.getTrack(0));
        // The positive button loads the export into the first track.
        assertEquals(wav.getPath(), activity.trackGroup.getTrack(0).getFilePath());

        // Once saved, the save button shares the export.
        ViewMenuHome home = activity.findViewById(R.id.menuHome);
        // After a save the same button shares instead of exporting again; the started intent wraps
        // the send intent in EXTRA_INTENT, as a chooser does.
        home.buttons[4].performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The first MPEG audio frame's bitrate index. */
    private static int bitrateIndex(String name) throws Exception {
        byte[] mp3 = Files.readAllBytes(new File(ActivityMain.getDefaultDirectory(), name).toPath());
        int frame = 0;
        // Skips leading bytes to the frame sync, 0xFF followed by a byte whose top three bits are
        // set; a file without a sync runs past its end and throws.
        while ((mp3[frame] & 0xFF) != 0xFF || (mp3[frame + 1] & 0xE0) != 0xE0) {
            frame++;
        }
        // The bitrate index is the high four bits of the header's third byte.
        return (mp3[frame + 2] >> 4) & 0xF;
    }

    @Test
    public void mp3At128AsRingtoneAndTheSavedFileDialogShares() throws Exception {
        ActivityMain activity = export("ring", 3, 5);
        assertEquals(9, bitrateIndex("ring.mp3")); // MPEG-1 layer III index 9: 128 kbps
        assertEquals(Boolean.TRUE, stored(activity, "is_ringtone").getAsBoolean("is_ringtone"));

        // The neutral button shares the saved file.
        savedFileDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppRun.run(50);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anMp3ThatIsNotWrittenShowsAnErrorAndIsNotSaved() throws Exception {
        // The slash names a folder that is not there: no mix is written, so the encoder has no input.
        ActivityMain activity = export("live 1/2", 0, 1);
        // No pending name means the failed export was not registered.
        assertNull(activity.pendingName);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** A media store as a device keeps it for files the app names by path ("_data"). */
    public static final class MediaFiles extends ContentProvider {
        /**
         * MIME types of the inserted items, keyed by item URI path.
         */
        private final Map<String, String> types = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from 1 as items are inserted, so each insert gets a new URI.
            Uri item = ContentUris.withAppendedId(uri, types.size() + 1);
            types.put(item.getPath(), values.getAsString("mime_type"));
            return item;
        }

        @Override
        public String getType(Uri uri) {
            // Null for any URI not inserted through this provider.
            return types.get(uri.getPath());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries return no cursor, and delete and update change no rows.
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

    @Test
    public void mp3At320AsNotificationBecomesTheDefaultNotification() throws Exception {
        // Registered under the media store authority, so the app's media inserts and type lookups
        // reach MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        ActivityMain activity = export("ding", 2, 1);
        assertEquals(14, bitrateIndex("ding.mp3")); // index 14: 320 kbps
        ContentValues values = stored(activity, "is_notification");
        assertEquals(Boolean.TRUE, values.getAsBoolean("is_notification"));

        // The positive button of the latest alert dialog makes the export the default notification
        // sound.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(50);
        String set = Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        assertNotNull(set);
        // The setting's URI resolves through MediaFiles to the MIME type stored at insert, so it
        // names the inserted MP3.
        assertEquals("audio/mpeg", activity.getContentResolver().getType(Uri.parse(set)));
    }
}
