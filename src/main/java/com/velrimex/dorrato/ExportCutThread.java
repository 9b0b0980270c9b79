package com.velrimex.dorrato;

import audio.AudioSource;
import java.io.File;

// Thread that writes the cut export.
final class ExportCutThread extends Thread {
    final ActivityMain activity;
    final String path;
    final int start;
    final int end;
    final int trackIndex;
    final int groupIndex;

    /**
     * end is exclusive, so the cut spans end - start units; for example start 100 and end 250 give
     * 150.
     */
    ExportCutThread(ActivityMain activity, String path, int start, int end, int trackIndex, int groupIndex) {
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
            // Write the cut first, then scan the new file; a throw from either step goes to the
            // catch and skips the success post.
            activity.currentTrack.writeCut(dest, start, end - start);
            ExportCutCallback callback = new ExportCutCallback();
            AudioSource.scanFile(path, callback);
        } catch (Exception e) {
            CharSequence errorResource;
            Exception ex = null;
            
            // The error runnable is posted for every failure, with or without a message.
            // A full device gets its own message and no exception, so handleFatalError
            // receives a null error.
            if ("No space left on device".equals(e.getMessage())) { // the system's message for a full device
                errorResource = activity.getResources().getText(R.string.error_device_full);
            } else { // any other error
                // Other failures append the raw exception message to the generic I/O text and
                // pass the exception along.
                errorResource = activity.getResources().getText(R.string.error_file_io) + "\n" + e.getMessage();
                ex = e;
            }
            ExportCutErrorRunnable errorRunnable = new ExportCutErrorRunnable(this, errorResource, ex);
            activity.mainHandler.post(errorRunnable);
            // Return so that the success runnable is not posted after a failure.
            return;
        }

        ExportCutSuccessRunnable successRunnable = new ExportCutSuccessRunnable(this);
        activity.mainHandler.post(successRunnable);
    }
}
