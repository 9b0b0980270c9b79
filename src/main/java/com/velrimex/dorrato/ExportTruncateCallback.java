/*
 * Answers every progress report with true and ignores level reports; it is passed to the file scan
 * after a trim is written.
 */
package com.velrimex.dorrato;

import audio.AudioSource;

// Progress callback of the trim export.
final class ExportTruncateCallback implements AudioSource.ProgressCallback {
    @Override
    public final boolean onProgress(double progress) {
        return true;
    }

    @Override
    public final void onLevel(int blockNum, float level) {
    }
}
