package com.velrimex.dorrato;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import audio.AudioSource;
import audio.WavTrack;

/**
 * Gathers WAV tracks by id, mixes them into one file and optionally encodes that to MP3.
 */
public final class AudioMixer
{

    /**
     * Anything that is not a WavTrack throws on the cast and is silently skipped without counting.
     */
    public final void addTrack(int i, AudioSource audiosource)
    {
        try
        {
            WavTrack wavtrack = (WavTrack)audiosource;
            trackMap.put(i, wavtrack);
            decodedTracks.put(i, wavtrack);
            encodedTracks.put(i, wavtrack);
            sampleRates.put(i, wavtrack.getGain());
            int j = audiosource.getSampleRate();
            // Keeps the lowest sample rate seen, though mixAndEncode resets it to 44100.
            if (j < sampleRate)
            {
                sampleRate = j;
            }
            trackCount = 1 + trackCount;
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public final void reset()
    {
        trackMap = new HashMap<>();
        decodedTracks = new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        new HashMap<>();
        encodedTracks = new HashMap<>();
        sampleRates = new HashMap<>();
        trackCount = 0;
    }

    /**
     * Mixes to WAV; for an ".mp3" name it mixes to the ".wav" sibling first and then encodes it.
     */
    public final void mixAndEncode(String s) throws IOException
    {
        Timer timer = mixTimer = new Timer();
        double progress[] = new double[1];
        timer.scheduleAtFixedRate(new MixProgressTask(this, progress), 0L, 100L);
        Objects.requireNonNull(TrackGroup.instance);
        sampleRate = 44100;
        for (Map.Entry<Integer, WavTrack> entry : decodedTracks.entrySet())
        {
            WavTrack wavtrack = entry.getValue();
            int i = wavtrack.getSampleRate();
            int j = wavtrack.getSampleRate();
            // Only the first mismatching rate is reported; mixing still goes on at 44100.
            if (j != sampleRate)
            {
                String message = String.format("Sample Rate of Tracks are Different: %d & %d", Integer.valueOf(sampleRate), Integer.valueOf(i));
                ActivityMain.instance.showToast(message);
                break;
            }
        }
        if (sampleRate == 0)
        {
            sampleRate = 44100;
        }
        String wavPath;
        if (s.endsWith(".mp3"))
        {
            wavPath = s.replace(".mp3", ".wav");
        } else
        {
            wavPath = s;
        }
        outputName = s;
        ActivityMain.mix(wavPath);
        mixTimer.cancel();
        mixTimer = null;
        if (outputName.endsWith(".mp3"))
        {
            int encoded = -1;
            try
            {
                // The encoder is set up for 2 channels at the mix rate with the current bitrate.
                ActivityMain.initEncoder(2, sampleRate, ActivityMain.bitrate, 1, 5);
                Timer timer1 = encodeTimer = new Timer();
                double encodeProgress[] = new double[1];
                timer1.scheduleAtFixedRate(new EncodeProgressTask(this, encodeProgress), 0L, 100L);
                encoded = ActivityMain.encodeFile(wavPath, s);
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

    private int sampleRate = 44100;
    private int trackCount;
    HashMap<Integer, WavTrack> decodedTracks;
    HashMap<Integer, WavTrack> encodedTracks;
    HashMap<Integer, Float> sampleRates;
    HashMap<Integer, WavTrack> trackMap;
    private Timer mixTimer;
    String outputName;
    Timer encodeTimer;
    AudioSource.ProgressCallback listener;
}
