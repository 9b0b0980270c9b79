/*
 * Puts the recorder back into its stopped state when playback of the recording ends.
 */
package com.velrimex.dorrato;

import android.media.MediaPlayer;

final class RecorderCompletionListener implements MediaPlayer.OnCompletionListener {
    final ActivitySoundRecorder recorder;
    RecorderCompletionListener(ActivitySoundRecorder activitySoundRecorder) {
        recorder=activitySoundRecorder;

    }
    @Override
    public final void onCompletion(MediaPlayer mp) {
         // The shared play state is cleared before the controls are updated, so updateControls
         // sees playback as stopped.
         ActivitySoundRecorder.playState = 0;
          recorder.resetPlayback();
         recorder.updateControls();

    }
}
