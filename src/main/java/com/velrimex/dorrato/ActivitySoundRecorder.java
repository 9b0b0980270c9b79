/*
 * Builds, in code, a column with a VU meter and three buttons, and drives them with two static
 * flags. toggleRecording sets recorderState around the ActivityMain.onRecord start and stop calls,
 * and togglePreview sets playState around a MediaPlayer. After every change, updateControls
 * recomputes the button labels and which buttons are enabled, allowing preview and accept only
 * when a take exists and recording has stopped. Starting a new recording, accepting and destroying
 * the screen all release the player first, and accept and onDestroy also stop a recording still in
 * progress.
 */
package com.velrimex.dorrato;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Records a take into <externalCache>/Rec/ through the engine's microphone (onRecord), shows the VU
 * meter while recording, previews the take with MediaPlayer and, on accept, adds it as a track.
 */
public class ActivitySoundRecorder extends Activity {
    /**
     * A static handle to the live screen. onDestroy clears it only while it still points to that
     * instance, so an older instance cannot clear a newer one.
     */
    static ActivitySoundRecorder instance;
    /** 1 while recording. */
    static int recorderState;
    /** 1 while the take is previewed. */
    static int playState;
    /** 0: the meter follows a LevelSource; otherwise the recorder's input. */
    int sourceMode = 1;
    /**
     * The path of the latest take. It is null until the first recording starts and is replaced by
     * each new one.
     */
    String recordedFile;
    /**
     * Non-null only while a preview is prepared or playing; resetPlayback releases it and sets it
     * to null.
     */
    MediaPlayer player;
    ViewVUMeter meter;
    Button recordButton;
    Button playButton;
    Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        meter = new ViewVUMeter(this, null);
        // 200 dp wide and 100 dp tall, e.g. a density of 2.0 gives 400 by 200 pixels.
        int size = (int) (getResources().getDisplayMetrics().density * 200);
        root.addView(meter, new LinearLayout.LayoutParams(size, size / 2));
        recordButton = button(root, "Record");
        recordButton.setOnClickListener(v -> toggleRecording());
        // The label comes from resources, and updateControls later switches it between start and
        // stop.
        playButton = button(root, getString(R.string.record_action_start));
        playButton.setOnClickListener(v -> togglePreview());
        acceptButton = button(root, getString(android.R.string.ok));
        acceptButton.setOnClickListener(v -> accept());
        setContentView(root);
        // Sets the labels and enabled states for the starting state, in which there is no take
        // yet.
        updateControls();
    }

    private Button button(LinearLayout root, String text) {
        Button b = new Button(this);
        b.setText(text);
        root.addView(b);
        return b;
    }

    final void toggleRecording() {
        if (recorderState == 1) {
            // Stops with the same path the recording started with. The other arguments match the
            // start call except for the start flag.
            ActivityMain.onRecord(recordedFile, false, false, 8);
            recorderState = 0;
        } else {
            // Any preview of the previous take is released before a new file is chosen.
            resetPlayback();
            File dir = new File(getExternalCacheDir() + "/Rec/");
            dir.mkdirs();
            // A millisecond timestamp in the name keeps each take from overwriting the one before.
            recordedFile = new File(dir, "Rec_" + System.currentTimeMillis() + ".wav").getPath();
            ActivityMain.onRecord(recordedFile, true, false, 8);
            recorderState = 1;
        }
        meter.invalidate();
        updateControls();
    }

    final void togglePreview() {
        // Tapping while a preview plays stops it. Without a take, the tap only refreshes the
        // controls.
        if (playState == 1) {
            resetPlayback();
        } else if (recordedFile != null) {
            try {
                player = new MediaPlayer();
                player.setDataSource(recordedFile);
                player.setOnCompletionListener(new RecorderCompletionListener(this));
                // prepare runs synchronously. A missing or unreadable file throws, and the catch
                // releases the partly built player.
                player.prepare();
                player.start();
                playState = 1;
            } catch (Exception e) {
                resetPlayback();
            }
        }
        updateControls();
    }

    final void accept() {
        // A recording still in progress is stopped through onRecord before the take is added.
        if (recorderState == 1) {
            toggleRecording();
        }
        resetPlayback();
        // run is called directly, so the track is added on this thread before the result is set
        // and the screen closes.
        new AddRecordingRunnable(this).run();
        setResult(RESULT_OK);
        finish();
    }

    final void resetPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        playState = 0;
    }

    final void updateControls() {
        // Preview and accept need a finished take, which means a path exists and no recording is
        // in progress.
        boolean haveTake = recordedFile != null && recorderState != 1;
        recordButton.setText(recorderState == 1 ? "Stop" : "Record");
        playButton.setText(getString(playState == 1 ? R.string.record_action_stop : R.string.record_action_start));
        playButton.setEnabled(haveTake);
        acceptButton.setEnabled(haveTake);
    }

    @Override
    protected void onDestroy() {
        // Closing the screen during a recording stops the engine's recording with the same path.
        if (recorderState == 1) {
            ActivityMain.onRecord(recordedFile, false, false, 8);
            recorderState = 0;
        }
        resetPlayback();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
