package com.velrimex.dorrato;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts ActivityMain as the app starts it. The main screen asks for a new frame on every layout
 * (the tracks invalidate themselves), so frames run only when the tests let time pass.
 */
final class AppRun {
    private AppRun() {
    }

    /** The app as a user starts it the first time: no permission granted yet. */
    static ActivityMain start() {
        // The track group outlives an activity (ViewTrackGroup reuses it); each test starts anew.
        emptyEngine();
        TrackGroup.instance = null;
        ShadowChoreographer.setPaused(true);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        run(200);
        // The first start opens the terms, last: the user accepts them.
        Intent terms = shadowOf(activity).peekNextStartedActivity();
        if (new Intent(activity, ActivityPrivacy.class).filterEquals(terms)) {
            shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).getNextStartedActivityForResult();
            Robolectric.buildActivity(ActivityPrivacy.class, terms).setup().get().acceptButton.performClick();
        }
        return activity;
    }

    /** The app once the user granted the storage, microphone and phone permissions. */
    static ActivityMain startGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        return start();
    }

    /**
     * The engine lives as long as the JVM, not as the app: its nine slots are emptied, as in a new
     * process, so no test sees another's tracks (call it after each test too). The group's 300 ms
     * refresh timer also lives as long as the process: it is stopped, or its posts run in the next
     * test's Robolectric start, before that test's application exists.
     */
    static void emptyEngine() {
        if (TrackGroup.instance != null) {
            TrackGroup.instance.updateTimer.cancel();
        }
        ActivityMain.onPlayStopAll(false, 0, -1);
        for (int slot = 0; slot < 9; slot++) {
            ActivityMain.openTrack(slot, null);
            ActivityMain.setVolume(slot, 1, 1);
            ActivityMain.setTrackTimeOffset(slot, 0);
        }
        ActivityMain.setPlaybackPos(0);
    }

    /** Lets ms of the app's time pass on the main thread: posted work, timers and frames. */
    static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (up to 20 s) until the track's file is decoded and its load has finished. */
    static void waitLoaded(ViewTrack track) throws InterruptedException {
        for (int i = 0; i < 400 && (track.getTrack() == null || track.loading && track.getSampleCount() == 0); i++) {
            Thread.sleep(50);
            run(50);
        }
        run(300);
    }

    /** A mono PCM16 WAV of a sine at amplitude 8000, 44.1 kHz. */
    static File sine(File dir, String name, double seconds) throws IOException {
        int frames = (int) (44100 * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100)));
        }
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), b.array());
        return f;
    }

    /** The largest absolute sample of a PCM16 WAV's data chunk. */
    static int peak(File wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        for (int pos = 12; pos + 8 <= b.limit(); pos += 8 + b.getInt(pos + 4)) {
            if (b.getInt(pos) == 0x61746164) {
                for (int i = pos + 8; i + 1 < pos + 8 + b.getInt(pos + 4) && i + 1 < b.limit(); i += 2) {
                    peak = Math.max(peak, Math.abs(b.getShort(i)));
                }
            }
        }
        return peak;
    }
}
