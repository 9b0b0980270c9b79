package audio;

import com.velrimex.dorrato.AudioDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A sound file of a track: its decoded PCM16 WAV, the gain of each frame of 1024 samples (for the
 * waveform) and the region edits, which write a new WAV.
 */
public abstract class AudioSource
{

    /** Progress of decoding, scanning and mixing; every method has a default. */
    public interface ProgressCallback
    {
        /** fraction 0..1; false cancels. */
        default boolean onProgress(double fraction)
        {
            return true;
        }

        default void onLevel(int frame, float level)
        {
        }

        default void onUpdate(int step, float percent)
        {
        }

        default boolean shouldContinue(double level)
        {
            return true;
        }

        /** stage 0 mixing, 1 encoding; percent 0..100. */
        default void onProgress(int stage, float percent)
        {
        }
    }

    public static final int FRAME_SIZE = 1024;

    String path;
    File file;
    String name;
    ProgressCallback callback;
    WavTrack decoded;
    boolean cancelled;
    int trimStartMs, trimEndMs, delayStartMs, delayEndMs;

    /** A WavTrack for ".wav", OggTrack for Ogg, Mp4Track for MP4/AAC; other formats are decoded by a WavTrack. */
    public static AudioSource create(String path, ProgressCallback cb)
    {
        String ext = extension(path);
        AudioSource source;
        if (ext.equals("ogg") || ext.equals("oga") || ext.equals("opus"))
        {
            source = new OggTrack();
        } else if (ext.equals("mp4") || ext.equals("m4a") || ext.equals("aac") || ext.equals("3gp"))
        {
            source = new Mp4Track();
        } else
        {
            source = new WavTrack();
        }
        source.setFile(new File(path));
        source.callback = cb;
        return source;
    }

    /** Reads a WAV and its frame gains; throws when it is not a readable PCM16 WAV. */
    public static void scanFile(String path, ProgressCallback cb) throws IOException
    {
        WavTrack track = new WavTrack();
        track.setFile(new File(path));
        track.callback = cb;
        track.read(true);
    }

    /** The PCM16 WAV of this source (decoding it first when needed), or null when it can't be read. */
    public AudioSource decode() throws IOException
    {
        WavTrack track;
        if (this instanceof WavTrack && WavTrack.isPlainWav(file))
        {
            track = (WavTrack)this;
        } else
        {
            decoded = null;
            new AudioDecoder(path, this).decodeNative();
            track = decoded;
            if (track == null || track.file == null || !track.file.isFile() || cancelled)
            {
                return null;
            }
            track.name = getName();
            track.callback = callback;
        }
        try
        {
            track.read(track == this);
        }
        catch (IOException e)
        {
            return null;
        }
        return cancelled || track.cancelled ? null : track;
    }

    /** Decoder progress, forwarded to the callback as a fraction. */
    public void onProgress(long done, long total)
    {
        if (callback != null && total > 0 && !callback.onProgress((double)done / total))
        {
            cancelled = true;
        }
    }

    public AudioSource getDecodedTrack()
    {
        return decoded;
    }

    public AudioSource createDecodedTrack()
    {
        decoded = new WavTrack();
        return decoded;
    }

    public void onDecodeFinished()
    {
    }

    public String getPath()
    {
        return path;
    }

    public void setFile(File f)
    {
        file = f;
        path = f.getPath();
    }

    public File getWave()
    {
        return decoded != null ? decoded.file : file;
    }

    /** Length in frames of FRAME_SIZE samples. */
    public int getLength()
    {
        return getFrameCount();
    }

    /** The file name without its extension. */
    public String getName()
    {
        if (name != null)
        {
            return name;
        }
        String n = getFileName();
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    public String getFileName()
    {
        return file != null ? file.getName() : "";
    }

    public abstract int getSampleRate();

    public int getFrameSize()
    {
        return FRAME_SIZE;
    }

    public abstract int getFrameCount();

    public abstract ArrayList<Integer> getFrameGains();

    public void setTrimStart(int ms, int endMs)
    {
        trimStartMs = ms;
        trimEndMs = endMs;
    }

    public void setDelayStart(int ms, int endMs)
    {
        delayStartMs = ms;
        delayEndMs = endMs;
    }

    /** Writes the WAV without the frames [start, start+count). */
    public void writeCut(File out, int start, int count) throws IOException
    {
        WavTrack w = wav();
        long a = w.frameByte(start), b = w.frameByte(start + count);
        w.writeRanges(out, new long[][]{{0, a}, {b, w.dataSize}});
    }

    /** Writes the WAV with the frames [start, start+count) silenced. */
    public void writeErased(File out, int start, int count) throws IOException
    {
        WavTrack w = wav();
        long a = w.frameByte(start), b = w.frameByte(start + count);
        w.writeRanges(out, new long[][]{{0, a}, {-1, b - a}, {b, w.dataSize}});
    }

    /** Writes only the frames [start, start+count). */
    public void writeMoved(File out, int start, int count) throws IOException
    {
        WavTrack w = wav();
        w.writeRanges(out, new long[][]{{w.frameByte(start), w.frameByte(start + count)}});
    }

    /** Writes the first {@code seconds} seconds. */
    public void writeTruncated(File out, int seconds) throws IOException
    {
        WavTrack w = wav();
        long end = (long)seconds * w.sampleRate * w.blockAlign;
        w.writeRanges(out, new long[][]{{0, Math.min(end, w.dataSize)}});
    }

    private WavTrack wav() throws IOException
    {
        WavTrack w = this instanceof WavTrack ? (WavTrack)this : decoded;
        if (w == null)
        {
            throw new IOException("No decoded audio");
        }
        w.read(false);
        return w;
    }

    static String extension(String path)
    {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
    }

    /** Little-endian helpers shared by the WAV reader and writer. */
    static int le(byte[] b, int off, int n)
    {
        int v = 0;
        for (int i = n - 1; i >= 0; i--)
        {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    static void patch(FileOutputStream out, long pos, int value) throws IOException
    {
        byte[] b = {(byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24)};
        out.getChannel().write(java.nio.ByteBuffer.wrap(b), pos);
    }
}
