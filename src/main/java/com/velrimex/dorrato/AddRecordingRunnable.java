package com.velrimex.dorrato;

/**
 * Adds the recording as a track at level 50 and then empties the recorder's engine slot 8; all
 * errors are ignored.
 */
final class AddRecordingRunnable implements Runnable {

    final ActivitySoundRecorder recorder;
    AddRecordingRunnable(ActivitySoundRecorder activitySoundRecorder) {
        recorder=activitySoundRecorder;

    }

    @Override
    public final void run() {
        try {
            if ( TrackGroup.instance != null) {

                if (recorder.recordedFile != null) {
                    TrackGroup.instance.addLoadedTrack(recorder.recordedFile, 0, 50);

                }
            }
            ActivityMain.openTrack(8,null);
        } catch (Exception ignored) {

        }
    }
}
