/*
 * Dismisses the main activity's progress dialog, but only if it exists and is showing.
 * ExportMoveThread posts it on failure, before posting its error runnable.
 */
package com.velrimex.dorrato;

// Closes the progress dialog when an export fails.
final class DismissDialogRunnable implements Runnable {
    final ActivityMain activity;

    DismissDialogRunnable(ExportMoveThread thread) {
        this(thread.activity);
    }

    DismissDialogRunnable(ActivityMain activityMain) {
        activity = activityMain;
    }

    @Override
    public final void run() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
