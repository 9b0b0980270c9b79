package com.velrimex.dorrato;

/**
 * Closes the progress dialog, doing nothing if it is absent or already hidden.
 */
final class DismissDialogRunnable implements Runnable {

    final ActivityMain activity;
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
