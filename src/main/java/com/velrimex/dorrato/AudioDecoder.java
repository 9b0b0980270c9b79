/*
 * Converts an audio file into a WAV file under the app's external files "Temp" folder and reports
 * progress to an AudioSource. decodeNative hands the whole job to ActivityMain.decodeFile at 44100
 * Hz while a timer polls its progress, then attaches the result to the source's decoded track.
 * decodeWithMediaCodec instead pulls samples with MediaExtractor and feeds them through a
 * MediaCodec decoder. It plays each decoded chunk on an AudioTrack while appending it to the WAV,
 * and finally hands the path to an OggTrack or Mp4Track.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import audio.AudioSource;
import audio.WavTrack;
import audio.OggTrack;
import audio.Mp4Track;

public final class AudioDecoder
{

    /**
     * The output path is fixed here as Temp/<base name>.wav under the external files directory,
     * and decodeNative later recomputes the same value.
     */
    public AudioDecoder(String path, AudioSource source)
    {
        this.path = path;
        context = VelriMex.getAppContext();
        listener = source;
        ActivityMain.getFileExtension(path);
        String filesDir = context.getExternalFilesDir(null).getAbsolutePath();
        outputPath = filesDir + "/Temp/" + ActivityMain.getFileBaseName(path) + ".wav";
    }

    /**
     * Runs the native decoder on the calling thread and returns once it has finished. Any
     * exception along the way is swallowed, so a failure produces no callback beyond progress
     * already sent.
     */
    public final void decodeNative()
    {
        try
        {
            String filesDir = context.getExternalFilesDir(null).getAbsolutePath();
            String tempDir = filesDir + "/Temp/";
            File file = new File(tempDir);
            // Creates the Temp folder on first use; the result of mkdirs is not checked.
            if (!file.exists())
            {
                file.mkdirs();
            }
            String wavPath = tempDir + ActivityMain.getFileBaseName(path) + ".wav";
            outputPath = wavPath;
            File wavFile = new File(wavPath);
            // An earlier WAV of the same name is removed so the decoder writes a fresh file.
            if (wavFile.exists())
            {
                wavFile.delete();
            }
            // This is a one-element array because the anonymous TimerTask can only capture
            // effectively final locals but still needs to store the polled value.
            final double progress[] = new double[1];
            progress[0] = 0.0D;
            Timer timer = new Timer();
            TimerTask timertask = new TimerTask() {

                public final void run()
                {
                    progress[0] = ActivityMain.getProgress();
                    Log.d("Decode Progress: ", String.valueOf(progress[0]));
                    progress[0] = ActivityMain.getProgress();
                    listener.onProgress((long)(100D * progress[0]), 100L);
                }

            }
;
            // Polls every 100 ms on the Timer's own thread, so onProgress is called off the
            // calling thread. A reading of 0.37 is reported as 37 of 100.
            timer.scheduleAtFixedRate(timertask, 0L, 100L);
            int selectedId = TrackGroup.instance.selectedId;
            Log.v("DecodeFilePath", outputPath);
            // A return of -1 means the decoder rejected the file. The toast is best effort, and
            // the track is still pointed at the output path below.
            if (ActivityMain.decodeFile(selectedId, path, outputPath, 44100) == -1)
            {
                try
                {
                    ActivityMain.instance.showToast("Decoder Error. File is not supported!");
                }
                catch (Exception exception) { }
            }
            // Cancelling before the final 100 of 100 means no further scheduled tick starts after
            // that report.
            timer.cancel();
            // The decoded track is created on the source only when it has none yet, then pointed
            // at the WAV file.
            if (listener.getDecodedTrack() == null)
            {
                listener.createDecodedTrack();
            }
            listener.getDecodedTrack().setFile(new File(outputPath));
            listener.onProgress(100L, 100L);
            return;
        }
        catch (Exception exception) { }
    }

    /**
     * The output name keeps the source extension, so "song.ogg" becomes Temp/song.ogg.wav, unlike
     * decodeNative's base-name path. Only IOException is caught here; other exceptions propagate
     * to the caller.
     */
    public final void decodeWithMediaCodec()
    {
        try
        {
            String name = (new File(path)).getName();
            String filesDir = context.getExternalFilesDir(null).getAbsolutePath();
            String tempDir = filesDir + "/Temp/";
            File file = new File(tempDir);
            if (!file.exists())
            {
                file.mkdirs();
            }
            String wavPath = tempDir + name + ".wav";
            File wavFile = new File(wavPath);
            if (wavFile.exists())
            {
                wavFile.delete();
            }
            // The header is written before any samples, using the channel count. finishHeader at
            // the end receives the sample rate once all data is in the file.
            FileOutputStream outputStream = new FileOutputStream(wavPath);
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(path);
            // Only track 0 is read. Its format supplies the mime type, channel count, duration and
            // sample rate used below.
            MediaFormat format = extractor.getTrackFormat(0);
            String mime = format.getString("mime");
            channelCount = format.getInteger("channel-count");
            long durationUs = format.getLong("durationUs");
            WavTrack wavtrack = new WavTrack();
            wavtrack.setChannelCount(channelCount);
            wavtrack.writeHeader(outputStream);
            MediaCodec codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();
            // These arrays serve only below API 21; from 21 on, each buffer is fetched by index
            // instead.
            ByteBuffer inputBuffers[] = codec.getInputBuffers();
            ByteBuffer outputBuffers[] = codec.getOutputBuffers();
            int sampleRate = format.getInteger("sample-rate");
            AudioTrack audiotrack;
            // Arguments are stream type 3 (music), channel mask 12 (stereo) or 4 (mono), encoding
            // 2 (16-bit PCM) and mode 1 (streaming). Any channel count other than 2 is played as
            // mono.
            if (channelCount == 2)
            {
                audiotrack = new AudioTrack(3, sampleRate, 12, 2, AudioTrack.getMinBufferSize(sampleRate, 12, 2), 1);
            } else
            {
                audiotrack = new AudioTrack(3, sampleRate, 4, 2, AudioTrack.getMinBufferSize(sampleRate, 4, 2), 1);
            }
            audiotrack.play();
            // The track must be selected before readSampleData so the extractor returns samples
            // from track 0.
            extractor.selectTrack(0);
            android.media.MediaCodec.BufferInfo bufferinfo = new android.media.MediaCodec.BufferInfo();
            long elapsedUs = 0L;
            long lastSampleTime = 0L;
            boolean inputDone = false;
            boolean outputDone = false;
            // Each pass offers at most one input sample and drains at most one output buffer,
            // waiting up to 10000 µs for each. The loop ends only when an output buffer carries
            // the end-of-stream flag.
            while (!outputDone)
            {
                if (!inputDone)
                {
                    int inputIndex = codec.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0)
                    {
                        ByteBuffer inputBuffer;
                        if (Build.VERSION.SDK_INT >= 21)
                        {
                            inputBuffer = codec.getInputBuffer(inputIndex);
                        } else
                        {
                            inputBuffer = inputBuffers[inputIndex];
                        }
                        if (inputBuffer == null)
                        {
                            return;
                        }
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        long sampleTime;
                        // A negative size means the extractor has run out. An empty buffer is then
                        // queued with flag 4 (end of stream), and the extractor is no longer
                        // advanced.
                        if (sampleSize < 0)
                        {
                            sampleTime = 0L;
                            inputDone = true;
                            sampleSize = 0;
                        } else
                        {
                            sampleTime = extractor.getSampleTime();
                            // Progress sums the gaps between sample times: samples at 0, 23219 and
                            // 46439 µs give 46439, reported against the track's durationUs.
                            elapsedUs = sampleTime - lastSampleTime + elapsedUs;
                            listener.onProgress(elapsedUs, durationUs);
                            lastSampleTime = sampleTime;
                        }
                        codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, inputDone ? 4 : 0);
                        if (!inputDone)
                        {
                            extractor.advance();
                        }
                    }
                }
                int outputIndex = codec.dequeueOutputBuffer(bufferinfo, 10000L);
                if (outputIndex >= 0)
                {
                    ByteBuffer outputBuffer;
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        outputBuffer = codec.getOutputBuffer(outputIndex);
                    } else
                    {
                        outputBuffer = outputBuffers[outputIndex];
                    }
                    if (outputBuffer == null)
                    {
                        return;
                    }
                    // Only bufferinfo.size bytes are copied. A zero-size buffer, such as a bare
                    // end-of-stream marker, writes nothing but is still released.
                    int size = bufferinfo.size;
                    byte data[] = new byte[size];
                    outputBuffer.get(data);
                    outputBuffer.clear();
                    if (size > 0)
                    {
                        // Each chunk goes both to the speaker and to the file, so a streaming
                        // AudioTrack write ties decoding to playback pace once its buffer is full.
                        audiotrack.write(data, 0, size);
                        outputStream.write(data);
                    }
                    codec.releaseOutputBuffer(outputIndex, false);
                    // Flag 4 is the codec's end-of-stream marker.
                    if ((bufferinfo.flags & 4) != 0)
                    {
                        outputDone = true;
                    }
                } else if (outputIndex == -3)
                {
                    // -3 means the output buffers changed, so the pre-21 array is refetched.
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputIndex == -2)
                {
                    // -2 means the output format changed; the new format is read but not used.
                    codec.getOutputFormat();
                }
            }
            Log.v("startA", "dequeueOutputBuffer returned 1");
            listener.onProgress(100L, 100L);
            // The header is finished only after every decoded chunk has been written.
            wavtrack.finishHeader(outputStream, sampleRate);
            audiotrack.flush();
            audiotrack.release();
            outputStream.flush();
            outputStream.close();
            codec.stop();
            codec.release();
            extractor.release();
            // The listener is cast according to a substring of the path, so it must be of that
            // class or a ClassCastException escapes. ".ogg" anywhere in the path counts, and any
            // other path gets no decoded path.
            if (path.contains(".ogg"))
            {
                OggTrack oggtrack = (OggTrack)listener;
                oggtrack.setDecodedPath(wavPath);
            } else
            {
                if (path.contains(".mp4"))
                {
                    Mp4Track mp4track = (Mp4Track)listener;
                    mp4track.setDecodedPath(wavPath);
                }
            }
            // Completion is signalled last, after the streams, codec and extractor are released.
            listener.onProgress(100L, 100L);
            listener.onDecodeFinished();
            return;
        }
        catch (IOException exception) { }
    }

    /**
     * Target WAV path reported by decodeNative.
     */
    String outputPath;
    String path;
    Context context;
    AudioSource listener;
    /**
     * Read from the format in decodeWithMediaCodec; it is 0 until then.
     */
    int channelCount;
}
