/*
 * Reads and writes 16-bit PCM WAV files. readHeader walks the RIFF chunks to find the format
 * fields and the sample data. read then scans the data once into one peak per 1024-sample frame
 * and caches the peaks in gains. frameByte turns frame numbers into byte offsets, which
 * writeRanges copies or silences into a new file. For decoders, writeHeader writes a placeholder
 * header before the samples and finishHeader patches the sizes and rate once the stream is
 * complete, so the two must be called in that order on the same FileOutputStream.
 */
package audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/** A PCM WAV file: header, frame gains, the header writer used by decoders and the region writer. */
public class WavTrack extends AudioSource
{

    /**
     * These defaults describe 16-bit stereo at 44.1 kHz until readHeader overwrites them;
     * blockAlign is the bytes per sample block across all channels.
     */
    int channels = 2;
    int sampleRate = 44100;
    int bits = 16;
    int blockAlign = 4;
    long dataOffset;
    long dataSize;
    ArrayList<Integer> gains;
    float volume = 1f;

    public WavTrack()
    {
    }

    /**
     * Recomputes blockAlign from the current bits, e.g. 1 channel at 16 bits gives 2; finishHeader
     * later uses this value for the byte rate.
     */
    public void setChannelCount(int count)
    {
        channels = count;
        blockAlign = count * bits / 8;
    }

    /** A 44-byte PCM16 header whose sizes and rate finishHeader fills in. */
    public void writeHeader(OutputStream out) throws IOException
    {
        byte[] h = header(channels, sampleRate, 0);
        out.write(h);
    }

    /** Patches the RIFF and data sizes and the rate once all the data is written. */
    public void finishHeader(OutputStream out, int rate) throws IOException
    {
        // The cast requires a FileOutputStream, and the size is taken from its channel after
        // flush, so buffered bytes count. For example, a 1,000,044-byte file gets 1,000,036 at
        // offset 4 and 1,000,000 at offset 40.
        FileOutputStream fos = (FileOutputStream)out;
        out.flush();
        long size = fos.getChannel().size();
        sampleRate = rate;
        patch(fos, 4, (int)(size - 8));
        patch(fos, 24, rate);
        patch(fos, 28, rate * blockAlign);
        patch(fos, 40, (int)(size - 44));
    }

    public void setVolume(float v)
    {
        volume = v;
    }

    public Float getGain()
    {
        return volume;
    }

    /** Reads the header and the frame gains unless already read. */
    public void prepare() throws IOException
    {
        read(false);
    }

    @Override
    public int getSampleRate()
    {
        return sampleRate;
    }

    @Override
    public int getFrameCount()
    {
        return gains == null ? 0 : gains.size();
    }

    @Override
    public ArrayList<Integer> getFrameGains()
    {
        return gains;
    }

    static byte[] header(int ch, int rate, long dataBytes)
    {
        // Always 16-bit, at 2 bytes per channel. Each triple is {offset, value, byte width},
        // written low byte first; e.g. 44100 Hz stereo puts 176400 at offset 28 and 4 at offset
        // 32.
        int align = ch * 2;
        byte[] h = new byte[44];
        int[][] fields = {{4, (int)(36 + dataBytes), 4}, {16, 16, 4}, {20, 1, 2}, {22, ch, 2}, {24, rate, 4},
            {28, rate * align, 4}, {32, align, 2}, {34, 16, 2}, {40, (int)dataBytes, 4}};
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        for (int[] f : fields)
        {
            for (int i = 0; i < f[2]; i++)
            {
                h[f[0] + i] = (byte)(f[1] >> (8 * i));
            }
        }
        return h;
    }

    /** True for a PCM16 WAV at 44.1 kHz, which needs no decoding. */
    static boolean isPlainWav(File f)
    {
        WavTrack w = new WavTrack();
        w.file = f;
        try
        {
            w.readHeader();
        }
        catch (IOException e)
        {
            return false;
        }
        // The channel count is not checked, and a header that fails to parse counts as not plain.
        return w.bits == 16 && w.sampleRate == 44100;
    }

    private void readHeader() throws IOException
    {
        try (RandomAccessFile in = new RandomAccessFile(file, "r"))
        {
            byte[] b = new byte[12];
            // Files shorter than 12 bytes, or without the two expected tags, are rejected before
            // any chunk is read.
            if (in.length() < 12 || in.read(b) < 12 || le(b, 0, 4) != 0x46464952 || le(b, 8, 4) != 0x45564157)
            {
                throw new IOException("Not a WAV file: " + file);
            }
            boolean fmt = false;
            long pos = 12, length = in.length();
            // Each chunk is an 8-byte head (id, then size) followed by its body; the loop stops
            // when fewer than 8 bytes are left.
            while (pos + 8 <= length)
            {
                in.seek(pos);
                in.readFully(b, 0, 8);
                int id = le(b, 0, 4);
                // Masked so that sizes above 2^31 stay positive.
                long size = le(b, 4, 4) & 0xffffffffL;
                if (id == 0x20746d66)
                {
                    byte[] f = new byte[16];
                    in.readFully(f);
                    int format = le(f, 0, 2);
                    channels = le(f, 2, 2);
                    sampleRate = le(f, 4, 4);
                    blockAlign = le(f, 12, 2);
                    bits = le(f, 14, 2);
                    // The format chunk counts only for the two accepted format tags with nonzero
                    // channels and block size; bits is checked later, by read and isPlainWav.
                    fmt = (format == 1 || format == 0xfffe) && channels > 0 && blockAlign > 0;
                } else if (id == 0x61746164)
                {
                    dataOffset = pos + 8;
                    // A size of 0, or one that runs past the end, falls back to the rest of the
                    // file; the result is then cut to whole blocks. With blockAlign 4 and
                    // 1,000,003 bytes left, 1,000,000 bytes are used.
                    dataSize = size == 0 || dataOffset + size > length ? length - dataOffset : size;
                    dataSize -= dataSize % Math.max(blockAlign, 1);
                    // Data found before a usable format chunk ends the search and leads to the
                    // exception below.
                    if (!fmt)
                    {
                        break;
                    }
                    return;
                }
                // An odd-sized chunk is followed by one pad byte, so the next head starts at an
                // even offset.
                pos += 8 + size + (size & 1);
            }
            throw new IOException("Not a PCM WAV file: " + file);
        }
    }

    /** Header, then the gain of each frame (the peak of the channels' mean); progress when asked. */
    void read(boolean progress) throws IOException
    {
        // Scans at most once per object: after a finished or cancelled scan, later calls return
        // early with the cached gains.
        if (gains != null)
        {
            return;
        }
        readHeader();
        if (bits != 16)
        {
            throw new IOException("Not a 16-bit WAV file: " + file);
        }
        ArrayList<Integer> list = new ArrayList<>();
        // One buffer holds one frame, and frames rounds up. For example, stereo (a 4096-byte
        // buffer) with 10,000 data bytes gives 3 frames of 4096, 4096 and 1808 bytes.
        byte[] buf = new byte[FRAME_SIZE * blockAlign];
        long frames = (dataSize + buf.length - 1) / buf.length;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file)))
        {
            in.skipNBytes(dataOffset);
            long left = dataSize;
            for (int frame = 0; left > 0; frame++)
            {
                int n = in.readNBytes(buf, 0, (int)Math.min(buf.length, left));
                if (n <= 0)
                {
                    break;
                }
                left -= n;
                int peak = 0;
                for (int i = 0; i + blockAlign <= n; i += blockAlign)
                {
                    int sum = 0;
                    for (int c = 0; c < channels; c++)
                    {
                        // Sample c of a block sits at i + 2c as signed little-endian 16 bits. For
                        // example, L 1000 and R -3000 give |(-2000)/2| = 1000.
                        sum += (short)le(buf, i + 2 * c, 2);
                    }
                    peak = Math.max(peak, Math.abs(sum / channels));
                }
                list.add(peak);
                if (callback != null)
                {
                    callback.onLevel(frame, peak);
                    // Progress is reported only when asked for. A false return stops the scan and
                    // sets cancelled, and the frames read so far stay in gains.
                    if (progress && !callback.onProgress((double)(frame + 1) / frames))
                    {
                        cancelled = true;
                        break;
                    }
                }
            }
        }
        gains = list;
    }

    long frameByte(int frame)
    {
        // The long product avoids int overflow (frame 600,000 of stereo is 2,457,600,000 bytes),
        // and the result is clamped into 0..dataSize.
        return Math.max(0, Math.min((long)frame * FRAME_SIZE * blockAlign, dataSize));
    }

    /** Writes a PCM16 WAV of these data byte ranges {from, to}; {-1, n} is n bytes of silence. */
    void writeRanges(File out, long[][] ranges) throws IOException
    {
        // The total is summed first so the header carries the final data size. For example,
        // erasing frames 2 and 3 of a stereo file uses {0,8192}, {-1,4096} and {12288,dataSize}.
        long total = 0;
        for (long[] r : ranges)
        {
            total += r[0] < 0 ? r[1] : Math.max(0, r[1] - r[0]);
        }
        byte[] buf = new byte[65536];
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             FileOutputStream o = new FileOutputStream(out))
        {
            o.write(header(channels, sampleRate, total));
            for (long[] r : ranges)
            {
                long left = r[0] < 0 ? r[1] : r[1] - r[0];
                if (r[0] >= 0)
                {
                    in.seek(dataOffset + r[0]);
                }
                // Zeroed before every range so that a silence range writes zeros, not bytes left
                // over from the previous copy.
                java.util.Arrays.fill(buf, (byte)0);
                while (left > 0)
                {
                    int n = (int)Math.min(buf.length, left);
                    if (r[0] >= 0)
                    {
                        // Offsets are relative to dataOffset; readFully throws EOFException if a
                        // range runs past the end of the file.
                        in.readFully(buf, 0, n);
                    }
                    o.write(buf, 0, n);
                    left -= n;
                }
            }
        }
    }
}
