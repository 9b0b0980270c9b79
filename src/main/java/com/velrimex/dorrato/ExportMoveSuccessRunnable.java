/*
 * Posted by the move thread once the file is written and scanned. It closes the progress dialog if
 * it is showing, then loads the new file into the stored track and group slot.
 */
package com.velrimex.dorrato;

// Handles a finished move export.
final class ExportMoveSuccessRunnable implements Runnable {
    final ExportMoveThread thread;

    ExportMoveSuccessRunnable(ExportMoveThread thread) {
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
