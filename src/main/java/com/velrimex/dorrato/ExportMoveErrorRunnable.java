/*
 * Hands the message and exception to handleFatalError and leaves the progress dialog alone. The
 * move thread dismisses that dialog with a runnable posted just before this one.
 */
package com.velrimex.dorrato;

// Reports a failed move export.
final class ExportMoveErrorRunnable implements Runnable {
    final CharSequence message;
    final Exception error;
    final ExportMoveThread thread;

    ExportMoveErrorRunnable(ExportMoveThread thread, CharSequence message, Exception error) {
        this.thread = thread;
        this.message = message;
        this.error = error;
    }

    @Override
    public final void run() {
        thread.activity.handleFatalError(message, error);
    }
}
