/*
 * Writes the current track with the span from start to end moved into the file at path, then scans
 * that file. This runs on its own thread once start() is called. Results return through the
 * activity's mainHandler: success posts a runnable that reloads the file into the same track and
 * group slot, and any exception posts an error runnable.
 */
package com.velrimex.dorrato;

import audio.AudioSource;
import java.io.File;

// Thread that writes the move export.
final class ExportMoveThread extends Thread {
    final ActivityMain activity;
    final String path;
    final int start;
    final int end;
    final int trackIndex;
    final int groupIndex;

    ExportMoveThread(ActivityMain activity, String path, int start, int end, int trackIndex, int groupIndex) {
        super();
        this.activity = activity;
        this.path = path;
        this.start = start;
        this.end = end;
        this.trackIndex = trackIndex;
        this.groupIndex = groupIndex;
    }

    @Override
    public final void run() {
        File dest = new File(path);
        try {
            // The third argument is a length, not an end: with start 1000 and end 4000, it
            // receives 3000.
            activity.currentTrack.writeMoved(dest, start, end - start);
            ExportMoveCallback callback = new ExportMoveCallback();
            AudioSource.scanFile(path, callback);
        } catch (Exception e) {
            // The move error runnable does not close the dialog, so it is dismissed here. Both
            // runnables go to the same handler, so this one runs first.
            activity.mainHandler.post(new DismissDialogRunnable(this));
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
            ExportMoveErrorRunnable errorRunnable = new ExportMoveErrorRunnable(this, errorResource, ex);
            activity.mainHandler.post(errorRunnable);
            // Returning here stops the success runnable from being posted after a failure.
            return;
        }

        ExportMoveSuccessRunnable successRunnable = new ExportMoveSuccessRunnable(this);
        activity.mainHandler.post(successRunnable);
    }
}
