/*
 * Writes the current track, truncated to the given length, into the file at path and then scans
 * that file. This runs on its own thread once start() is called. Success posts a runnable to the
 * activity's mainHandler that reloads the file into the same track and group slot. Any exception
 * posts an error runnable instead.
 */
package com.velrimex.dorrato;

import audio.AudioSource;
import java.io.File;

// Thread that writes the trim export.
final class ExportTruncateThread extends Thread {
    final ActivityMain activity;
    final String path;
    final int length;
    final int trackIndex;
    final int groupIndex;

    ExportTruncateThread(ActivityMain activity, String path, int length, int trackIndex, int groupIndex) {
        super();
        this.activity = activity;
        this.path = path;
        this.length = length;
        this.trackIndex = trackIndex;
        this.groupIndex = groupIndex;
    }

    @Override
    public final void run() {
        File dest = new File(path);
        try {
            // Unlike the other exports, only a length is passed here, with no start offset.
            activity.currentTrack.writeTruncated(dest, length);
            ExportTruncateCallback callback = new ExportTruncateCallback();
            AudioSource.scanFile(path, callback);
        } catch (Exception e) {
            CharSequence errorResource;
            Exception ex = null;
            
            // A full device gets its own message and a null exception. Any other error appends its
            // message to the file error text and keeps the exception.
            if ("No space left on device".equals(e.getMessage())) { // the system's message for a full device
                errorResource = activity.getResources().getText(R.string.error_device_full);
            } else { // any other error
                errorResource = activity.getResources().getText(R.string.error_file_io) + "\n" + e.getMessage();
                ex = e;
            }
            ExportTruncateErrorRunnable errorRunnable = new ExportTruncateErrorRunnable(this, errorResource, ex);
            activity.mainHandler.post(errorRunnable);
            // Returning here stops the success runnable from being posted after a failure.
            return;
        }

        ExportTruncateSuccessRunnable successRunnable = new ExportTruncateSuccessRunnable(this);
        activity.mainHandler.post(successRunnable);
    }
}
