/*
 * Posted by the trim thread once the file is written and scanned. It closes the progress dialog if
 * it is showing, then loads the new file into the stored track and group slot.
 */
package com.velrimex.dorrato;

// Handles a finished trim export.
final class ExportTruncateSuccessRunnable implements Runnable {
    final ExportTruncateThread thread;

    ExportTruncateSuccessRunnable(ExportTruncateThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        if (thread.activity.progressDialog != null && thread.activity.progressDialog.isShowing()) {
            thread.activity.progressDialog.dismiss();
        }
        thread.activity.trackGroup.loadTrack(thread.trackIndex, thread.path, false, thread.groupIndex);
    }
}
