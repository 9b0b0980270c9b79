/*
 * Runs the native audio engine through ActivityMain's static natives on WAV files the test builds
 * itself in a temporary folder. sine writes a PCM16 WAV and samples reads its data chunk back, so
 * a test can compare engine output with its input sample by sample. The engine keeps numbered
 * track slots: openTrack fills a slot that later queries, mixing and encoding read, and opening a
 * slot with null empties it again. The tests do that at their ends.
 */
package com.velrimex.dorrato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native engine (libAudiosIO) through ActivityMain's natives, on audio the test writes. */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
    /**
     * A fresh directory for each test, removed afterwards, so output names such as a.wav can
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A PCM16 WAV of a sine at amplitude 8000, the same on every channel. */
    private String sine(String name, int rate, int channels, double seconds, double hz) throws IOException {
        // Fractional frames are dropped; 1.0 s at 48000 Hz gives 48000 frames.
        int frames = (int) (rate * seconds);
        // 44 header bytes plus 2 bytes per sample per channel: 48000 stereo frames take 192044
        // bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the data size plus the 36 header bytes after it; the fmt chunk holds 16
        // bytes of PCM format 1, with byte rate rate*channels*2 and block align channels*2.
        b.put("RIFF".getBytes()).putInt(36 + frames * channels * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(frames * channels * 2);
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                // Every channel gets the same truncated value, so the left and right samples of a
                // frame are equal.
                b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
            }
        }
        File f = tmp.newFile(name);
        Files.write(f.toPath(), b.array());
        return f.getPath();
    }

    /** The samples of a PCM16 WAV's data chunk. */
    private static short[] samples(String path) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Walks the chunks from byte 12, past the RIFF header and form type, stepping over each
        // chunk's 8-byte header and its size until the data chunk's id matches.
        for (int pos = 12; pos + 8 <= b.limit(); pos += 8 + b.getInt(pos + 4)) {
            if (b.getInt(pos) == 0x61746164) {
                // Two bytes per 16-bit sample.
                short[] s = new short[b.getInt(pos + 4) / 2];
                b.position(pos + 8);
                b.asShortBuffer().get(s);
                return s;
            }
        }
        throw new IOException("no data chunk");
    }

    private String out(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void decodesWavAndMp3To44kPcm16AndRefusesOtherFiles() throws Exception {
        String wav48 = sine("a.wav", 48000, 2, 1.0, 440);
        // A 48 kHz stereo input decoded to 44100 Hz; the opened result reports the new rate, 2
        // channels, 16 bits and still 1000 ms.
        assertEquals(0, ActivityMain.decodeFile(-1, wav48, out("a-dec.wav"), 44100));
        ActivityMain.openTrack(0, out("a-dec.wav"));
        assertEquals(44100, ActivityMain.getSampleRate(0));
        assertEquals(2, ActivityMain.getChannelNum(0));
        assertEquals(16, ActivityMain.getBitDepth(0));
        assertEquals(1000.0, ActivityMain.getDuration(0), 1.0);
        // Progress reads 1.0 once decodeFile has returned.
        assertEquals(1.0, ActivityMain.getProgress(), 0.0);

        ActivityMain.initEncoder(2, 44100, 128, 1, 5);
        // A 1 s mono sine goes to MP3 and back and keeps one channel; the 30 ms tolerance allows
        // for frames the codec adds.
        assertEquals(0, ActivityMain.encodeFile(sine("m.wav", 44100, 1, 1.0, 440), out("m.mp3")));
        assertEquals(0, ActivityMain.decodeFile(0, out("m.mp3"), out("m-dec.wav"), 44100));
        ActivityMain.openTrack(0, out("m-dec.wav"));
        assertEquals(1, ActivityMain.getChannelNum(0));
        assertEquals(1000.0, ActivityMain.getDuration(0), 30.0);

        File junk = tmp.newFile("junk.mp3");
        Files.write(junk.toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        // Eight bytes with no audio make decodeFile return -1 and leave no output file.
        assertEquals(-1, ActivityMain.decodeFile(0, junk.getPath(), out("junk.wav"), 44100));
        assertFalse(new File(out("junk.wav")).exists());
        ActivityMain.openTrack(0, null);
        // An emptied slot reports 0 ms.
        assertEquals(0.0, ActivityMain.getDuration(0), 0.0);
    }

    @Test
    public void mixesOpenSlotsWithVolumeAndOffsetThenEncodesMp3() throws Exception {
        String a = sine("a.wav", 44100, 2, 1.0, 440), b = sine("b.wav", 44100, 1, 0.5, 1000);
        ActivityMain.openTrack(0, a);
        ActivityMain.openTrack(1, b);
        ActivityMain.setVolume(0, 1, 1);
        ActivityMain.setVolume(1, 0.5, 0.5);
        ActivityMain.setTrackTimeOffset(0, 0);
        ActivityMain.setTrackTimeOffset(1, 800);
        ActivityMain.mix(out("mix.wav"));
        ActivityMain.openTrack(1, null);
        short[] m = samples(out("mix.wav")), sa = samples(a), sb = samples(b);
        // Track a ends at 1.0 s, and b, offset by 800 ms, runs 0.5 s to 1.3 s. The mix therefore
        // holds 57330 stereo frames, or 114660 samples.
        assertEquals(2 * (44100 * 13 / 10), m.length);
        // At frame 100 only a plays, at volume 1, so the mix equals it exactly.
        assertEquals(sa[2 * 100], m[2 * 100]);
        int k = 44100 * 9 / 10;
        // Frame 39690 (0.9 s) is b's frame 4410; with b at volume 0.5 the mix is a plus half of b,
        // within 1 for rounding.
        assertEquals(sa[2 * k] + sb[k - 44100 * 8 / 10] / 2, m[2 * k], 1);
        // At 1.2 s a is over; the right sample is b's frame 17640 halved, so mono b reaches both
        // channels.
        assertEquals(sb[44100 * 4 / 10] / 2, m[2 * (44100 * 12 / 10) + 1], 1);
        assertEquals(1.0, ActivityMain.getMixProgress(), 0.0);

        ActivityMain.initEncoder(2, 44100, 192, 1, 5);
        assertEquals(0, ActivityMain.encodeFile(out("mix.wav"), out("mix.mp3")));
        byte[] mp3 = Files.readAllBytes(new File(out("mix.mp3")).toPath());
        // The file starts with the frame sync byte, so nothing comes before the first frame.
        assertEquals((byte) 0xFF, mp3[0]);
        assertEquals(0xB, (mp3[2] >> 4) & 0xF); // MPEG-1 layer III bitrate index 11: 192 kbps
        assertEquals(0, ActivityMain.decodeFile(0, out("mix.mp3"), out("mix-back.wav"), 44100));
        ActivityMain.openTrack(0, out("mix-back.wav"));
        // The 1.3 s mix comes back at about 1300 ms.
        assertEquals(1300.0, ActivityMain.getDuration(0), 30.0);
        ActivityMain.openTrack(0, null);
    }

    @Test
    public void timeStretchesWholeTrackOrSelectionWithStoredEffects() throws Exception {
        String a = sine("s.wav", 44100, 2, 1.0, 441);
        short[] in = samples(a);
        ActivityMain.onFxValue(2, 20, 0.5f, 0, false);
        // The stored effect value of 0.5 set just before applies to this render, and it is put
        // back to 1 right after.
        double ms = ActivityMain.offlineTimeStretching(2, a, out("s0.wav"), 2f, 1200, 0, 0, false);
        ActivityMain.onFxValue(2, 20, 1f, 0, false);
        short[] whole = samples(out("s0.wav"));
        // Rate 2 halves the 1000 ms input.
        assertEquals(500.0, ms, 1.0);
        assertEquals(in.length / 2, whole.length, 4);
        int crossings = 0, peak = 0;
        // 2000 frames are skipped at each end, and i steps by 2 so that only the left channel is
        // read.
        for (int i = 2 * 2000; i < whole.length - 2 * 2000; i += 2) {
            crossings += (whole[i] < 0) != (whole[i + 2] < 0) ? 1 : 0;
            peak = Math.max(peak, Math.abs(whole[i]));
        }
        // Two zero crossings per cycle: at 882 Hz, twice the 441 Hz input, a 22050-frame output
        // less 4000 frames gives about 722 crossings.
        assertEquals(2 * 882 * (whole.length / 2 - 4000) / 44100.0, crossings, 10); // an octave up
        // The amplitude of 8000 halved by the stored 0.5.
        assertEquals(4000, peak, 600); // output gain 0.5

        // selection [0.25 s, 0.5 s) at rate 0.5 becomes 0.5 s; head and tail are kept as they were
        long start = 4L * 11025 + 3, end = 4L * 22050;
        // At 4 bytes per stereo 16-bit frame, start and end sit at 0.25 s and 0.5 s; start lies 3
        // bytes past a frame boundary.
        ms = ActivityMain.offlineTimeStretching(2, a, out("sel0.wav"), 0.5f, 0, start, end, true);
        short[] sel = samples(out("sel0.wav"));
        assertEquals(1250.0, ms, 1.0);
        // 0.25 s stretched at rate 0.5 takes 0.5 s, so the output is 1.25 s, or 55125 frames, in
        // all.
        assertEquals(2 * 55125, sel.length, 8);
        assertArrayEquals(Arrays.copyOf(in, 2 * 11025), Arrays.copyOf(sel, 2 * 11025));
        // The last 0.5 s of the input must close the output unchanged.
        assertArrayEquals(Arrays.copyOfRange(in, 2 * 22050, in.length), Arrays.copyOfRange(sel, sel.length - 2 * 22050, sel.length));
    }
}
