/*
 * Answers every progress report with true and ignores level reports; it is passed to the file scan
 * after a cut is written.
 */
package com.velrimex.dorrato;

import audio.AudioSource;

// Progress callback of the cut export.
final class ExportCutCallback implements AudioSource.ProgressCallback {
    @Override
    public final boolean onProgress(double progress) {
        return true;
    }

    @Override
    public final void onLevel(int blockNum, float level) {
    }
}
