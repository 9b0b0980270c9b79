package com.velrimex.dorrato;

import audio.AudioSource;

// 이동 내보내기 콜백
final class ExportMoveCallback implements AudioSource.ProgressCallback {
    @Override
    public final boolean onProgress(double progress) {
        // Always true, so the scan is never cancelled from here.
        return true;
    }

    /**
     * Level readings are ignored.
     */
    @Override
    public final void onLevel(int blockNum, float level) {
    }
}
