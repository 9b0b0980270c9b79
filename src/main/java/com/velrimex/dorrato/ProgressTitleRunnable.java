/*
 * Runnable that updates the export progress dialog: when run, it reads the dialog from
 * ActivityMain.instance and does nothing if the activity or its dialog is null.
 */
package com.velrimex.dorrato;

import android.app.ProgressDialog;

import audio.AudioSource;

/** Shows an export stage (0 mixing, 1 MP3 encoding) and its percent in the progress dialog. */
final class ProgressTitleRunnable implements Runnable {
    final AudioSource.ProgressCallback callback;
    final int stage;
    final float percent;

    ProgressTitleRunnable(AudioSource.ProgressCallback callback, int stage, float percent) {
        this.callback = callback;
        this.stage = stage;
        this.percent = percent;
    }

    @Override
    public final void run() {
        ProgressDialog dialog = ActivityMain.instance != null ? ActivityMain.instance.progressDialog : null;
        if (dialog != null) {
            String title = ActivityMain.instance.getString(R.string.render_save_title);
            // Stage 1 appends " (MP3)" to the title; every other stage shows the plain title.
            dialog.setTitle(stage == 1 ? title + " (MP3)" : title);
            // The cast truncates the percent, so 37.9 shows as 37.
            dialog.setProgress((int) percent);
        }
    }
}
