/*
 * Posted to the activity's mainHandler by a failed erase export. It dismisses the progress dialog
 * if it is showing, then hands the message and exception to handleFatalError. For a full device
 * the exception is null.
 */
package com.velrimex.dorrato;

// Reports a failed erase export.
final class ExportEraseErrorRunnable implements Runnable {
    final CharSequence message;
    final Exception error;
    final ExportEraseThread thread;

    ExportEraseErrorRunnable(ExportEraseThread thread, CharSequence message, Exception error) {
        this.thread = thread;
        this.message = message;
        this.error = error;
    }

    @Override
    public final void run() {
        if (thread.activity.progressDialog != null && thread.activity.progressDialog.isShowing()) {
            thread.activity.progressDialog.dismiss();
        }
        thread.activity.handleFatalError(message, error);
    }
}
