/*
 * Makes a track's loading dialog indeterminate for WAV files and determinate for every other
 * extension.
 */
package com.velrimex.dorrato;

final class WavIndeterminateRunnable implements Runnable  {

    final ViewTrack track;

    WavIndeterminateRunnable(ViewTrack track1) {

        track = track1;
    }
    @Override
    public final void run() {
        // The check is a substring match in just two casings, so an extension spelled Wav gets
        // determinate progress.
        if (track.extension.contains("wav") || track.extension.contains("WAV")) {

                track.loadingDialog.setIndeterminate(true);

        }
        else {
            track.loadingDialog.setIndeterminate(false);
        }
    }
}
