/*
 * Collects WavTracks by id, mixes them into one WAV through ActivityMain.mix and, for an .mp3
 * target, encodes that WAV, with timer tasks reporting both phases to listener. reset() must run
 * before addTrack, since the maps start null. The listener must be set before mixAndEncode,
 * because the progress tasks call it.
 */
package com.velrimex.dorrato;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import audio.AudioSource;
import audio.WavTrack;

public final class AudioMixer
{

    /**
     * The same WavTrack is stored under id in three maps along with its gain. A repeated id
     * replaces those entries but still raises the count. A source that is not a WavTrack makes the
     * cast throw, and the call returns with nothing added. sampleRate keeps the lowest rate seen.
     */
    public final void addTrack(int id, AudioSource source)
    {
        try
        {
            WavTrack wavtrack = (WavTrack)source;
            trackMap.put(id, wavtrack);
            decodedTracks.put(id, wavtrack);
            encodedTracks.put(id, wavtrack);
            gains.put(id, wavtrack.getGain());
            int trackRate = source.getSampleRate();
            if (trackRate < sampleRate)
            {
                sampleRate = trackRate;
            }
            trackCount = 1 + trackCount;
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    /**
     * Clears the maps and the count; sampleRate is left as it was.
     */
    public final void reset()
    {
        trackMap = new HashMap<>();
        decodedTracks = new HashMap<>();
        encodedTracks = new HashMap<>();
        gains = new HashMap<>();
        trackCount = 0;
    }

    public final void mixAndEncode(String outputPath) throws IOException
    {
        mixTimer = new Timer();
        double progress[] = new double[1];
        // Mix progress is polled every 100 ms while ActivityMain.mix runs on this thread.
        mixTimer.scheduleAtFixedRate(new MixProgressTask(this, progress), 0L, 100L);
        Objects.requireNonNull(TrackGroup.instance);
        // The rate is reset to 44100 and each track is compared to it. The first mismatch shows
        // one toast and ends the check, but mixing still goes ahead.
        sampleRate = 44100;
        for (Map.Entry<Integer, WavTrack> entry : decodedTracks.entrySet())
        {
            WavTrack wavtrack = entry.getValue();
            int trackRate = wavtrack.getSampleRate();
            if (trackRate != sampleRate)
            {
                String message = String.format("Sample Rate of Tracks are Different: %d & %d", sampleRate, trackRate);
                ActivityMain.instance.showToast(message);
                break;
            }
        }
        if (sampleRate == 0)
        {
            sampleRate = 44100;
        }
        String wavPath;
        // "song.mp3" is mixed into "song.wav" and then encoded to "song.mp3"; any other name is
        // mixed straight into outputPath.
        if (outputPath.endsWith(".mp3"))
        {
            wavPath = outputPath.replace(".mp3", ".wav");
        } else
        {
            wavPath = outputPath;
        }
        outputName = outputPath;
        ActivityMain.mix(wavPath);
        mixTimer.cancel();
        mixTimer = null;
        if (outputName.endsWith(".mp3"))
        {
            // Stays -1 when initEncoder or encodeFile throws, so an exception also ends in the
            // IOException, with "(-1)" in its message.
            int encoded = -1;
            try
            {
                ActivityMain.initEncoder(2, sampleRate, ActivityMain.bitrate, 1, 5);
                encodeTimer = new Timer();
                double encodeProgress[] = new double[1];
                encodeTimer.scheduleAtFixedRate(new EncodeProgressTask(this, encodeProgress), 0L, 100L);
                encoded = ActivityMain.encodeFile(wavPath, outputPath);
                encodeTimer.cancel();
                encodeTimer = null;
            }
            catch (Exception exception) { }
            // A failed encode wrote no MP3: the caller reports it instead of registering the file.
            if (encoded != 0)
            {
                throw new IOException("MP3 encoding failed (" + encoded + ")");
            }
        }
    }

    final int getTrackCount()
    {
        return trackCount;
    }

    /**
     * The lowest rate seen by addTrack, overwritten with 44100 at the start of each mix.
     */
    private int sampleRate = 44100;
    private int trackCount;
    HashMap<Integer, WavTrack> decodedTracks;
    HashMap<Integer, WavTrack> encodedTracks;
    HashMap<Integer, Float> gains;
    HashMap<Integer, WavTrack> trackMap;
    private Timer mixTimer;
    String outputName;
    Timer encodeTimer;
    AudioSource.ProgressCallback listener;
}
