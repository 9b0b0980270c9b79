/*
 * Mixes the tracks of a map into one file on a background thread, then registers that file on the
 * main thread. The thread writes the target path into the activity's savedName, creates a new
 * mixer on the activity, adds each track that has a loaded source and encodes the mix. A failure
 * becomes a message that goes to the activity's fatal-error handler on the main thread. On
 * success, a second step publishes the file to the shared audio collection on Android 10 and
 * later, then passes the resulting path to addToMediaStore. The activity fields savedName,
 * pendingName, mixer and exportFile are shared state written here.
 */
package com.velrimex.dorrato;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import audio.AudioSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Set;

final class TrackExporter extends Thread {
    final CharSequence fileName;
    final Map tracks;
    /**
     * This value is passed unchanged to addToMediaStore at the end of the export.
     */
    final int mode;
    final ActivityMain activity;

    TrackExporter(ActivityMain main, CharSequence name, Map trackMap, int mode) {
        activity = main;
        fileName = name;
        tracks = trackMap;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // Progress reports are posted to the main handler as title updates. Because
            // shouldContinue always returns true, this callback never stops the mix.
            final AudioSource.ProgressCallback progressListener = new AudioSource.ProgressCallback() {
                @Override
                public final boolean shouldContinue(final double inputLevel) {
                    return true;
                }

                @Override
                public final void onProgress(final int track, float total) {
                    activity.mainHandler.post(new ProgressTitleRunnable(this, track, total));

                }

            };
            // savedName first holds only the directory, so the folder can be created before the
            // file name is added.
            activity.savedName =ActivityMain.getDefaultDirectory();

            File outputFolder = new File(activity.savedName);
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            // This is plain concatenation with no separator: a directory of D/, a name of mix and
            // an extension of .mp3 give D/mix.mp3, so the directory string must end with a
            // separator.
            activity.savedName = activity.savedName + fileName+activity.extension ;
            // Each export creates a new mixer carrying this thread's progress listener, and it
            // replaces any mixer the activity already held.
            activity.mixer = new AudioMixer();
            activity.mixer.listener = progressListener;

            activity.mixer.reset();
            activity.exportFile = new File(activity.savedName);
            if (activity.exportFile.exists()) {
                activity.exportFile.delete();
            }
            // Mixer indices count only tracks that have a loaded source, so they stay consecutive:
            // entries with a source, without one, and with one get indices 0 and 1.
            int index = 0;
            // The cast is unchecked because tracks is a raw Map; a value that is not a ViewTrack
            // throws ClassCastException, which the catch below handles.
            for (Map.Entry<Integer, ViewTrack> entry : (Set<Map.Entry<Integer, ViewTrack>>) tracks.entrySet()) {
                AudioSource selectedSource =  entry.getValue().getTrack();
                if (selectedSource != null) {
                    activity.mixer.addTrack(index, selectedSource);
                    index++;

                }
            }

            int trackCount = activity.mixer.getTrackCount();
            // With no loaded track nothing is encoded, and the thread ends without reporting an
            // error or registering a file.
            if (trackCount == 0) {
                return;
            }
            activity.mixer.mixAndEncode(activity.savedName);
        } catch (Exception ex) {
            CharSequence displayText;
            Exception displayCause;
            final String errorMsg = ex.getMessage();
            // A disk-full message gets its own text and no cause. Any other failure, including one
            // with a null message, shows the export text, a line break and the message, with the
            // exception as the cause.
            if (errorMsg != null && errorMsg.equals("No space left on device")) {
                displayText = activity.getResources().getText(R.string.not_enough_space);
                displayCause = null;
            } else {
                displayText = activity.getResources().getText(R.string.mix_export) + "\n" + ex.getMessage();
                displayCause = ex;
            }

            final CharSequence finalText = displayText;
            final Exception finalCause = displayCause;
            Runnable errorDisplay = new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog is dismissed first if it is still showing, and then the
                    // error is passed on.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.handleFatalError(finalText, finalCause);
                }
            };
            activity.mainHandler.post(errorDisplay);
            return;
        }

        Runnable fileRegister = new Runnable() {
            @Override
            public final void run() {

                File movedFile = new File(activity.savedName);
                // On Android 10+ the export is copied into the shared Music collection
                if (Build.VERSION.SDK_INT >= 29) {
                    String exportResult =  null;
                    // The static activity instance supplies the content resolver and the files
                    // directory.
                    Context appContext = ActivityMain.instance;

                    String audioFileName = movedFile.getName();
                    Log.v("MediaStore1",audioFileName);
                    ContentValues audioContent = new ContentValues();
                    // This is the relative location inside the shared Music folder; dataPath is
                    // the matching absolute path, and pendingName becomes that path on success.
                    String directoryPath = Environment.DIRECTORY_MUSIC + "/Audiosdroid/";

                    String dataPath =  ActivityMain.getMusicDirectory()  + audioFileName;

                    // Any file already at the target path is deleted first, and a failed delete is
                    // ignored.
                    File targetFile = new File(dataPath);
                    try {
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                    }
                    catch (Exception e) {

                    }
                    try {
                        audioContent.put(MediaStore.Audio.Media.RELATIVE_PATH, directoryPath);

                        audioContent.put(MediaStore.Audio.Media.TITLE, audioFileName);

                        audioContent.put(MediaStore.Audio.Media.DISPLAY_NAME, audioFileName);

                        audioContent.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");

                        // DATE_ADDED is given in seconds and DATE_TAKEN in milliseconds.
                        audioContent.put(MediaStore.Audio.Media.DATE_ADDED, (System.currentTimeMillis() / 1000));

                        audioContent.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
                        // With IS_PENDING set to 1, the new entry stays hidden from other apps
                        // until the copy finishes and the flag is reset to 0 below.
                        audioContent.put(MediaStore.Audio.Media.IS_PENDING, 1);
                        audioContent.put(MediaStore.Audio.Media.DATA, dataPath);

                        Uri audioCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

                        Uri imageUri = appContext.getContentResolver().insert(audioCollection, audioContent);

                        ParcelFileDescriptor descriptor = appContext.getContentResolver().openFileDescriptor(imageUri, "w");

                        FileOutputStream fis = new FileOutputStream(descriptor.getFileDescriptor());
                        // The bytes copied come from the file of the same name in the app's
                        // external files directory.
                        String path = appContext.getExternalFilesDir(null).toString() + "/";
                        File f = new File(path, audioFileName);

                        FileInputStream fos = new FileInputStream(f);

                        Log.v("MediaStore1", audioFileName +String.valueOf(fos.available()) );

                        byte[] buffer = new byte[8192];

                        int bytesRead = 0;

                        // The loop copies in 8 KB blocks until read returns -1 at the end of the
                        // file.
                        while ((bytesRead = fos.read(buffer)) > 0) {

                            fis.write(buffer, 0, bytesRead);

                        }
                        fis.close();

                        fos.close();

                        descriptor.close();
                        audioContent.clear();
                        audioContent.put(MediaStore.Audio.Media.IS_PENDING, 0);

                        appContext.getContentResolver().update(imageUri, audioContent, null, null);
                        // exportResult is set only when every step above succeeds; after any
                        // exception it stays null, and pendingName then falls back to savedName.
                        exportResult = dataPath;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.pendingName = exportResult;
                }
                // Below Android 10 pendingName is not assigned here, so any value it already holds
                // is kept and only a null is replaced.
                if (activity.pendingName == null) {
                    activity.pendingName = activity.savedName;
                }
                ActivityMain.addToMediaStore(activity, fileName, activity.pendingName, mode);

            }
        };
        activity.mainHandler.post(fileRegister);
    }
}
