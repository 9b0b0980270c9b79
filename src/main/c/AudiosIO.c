/*
 * AudiosIO: the app's native audio engine (JNI for com.velrimex.dorrato.ActivityMain).
 *
 * Real work: decoding (libsndfile: WAV/MP3/OGG/FLAC...) to a 44.1 kHz PCM16 WAV with libsamplerate,
 * the WAV header getters, the mix of the open slots with their volume and time offset, MP3 encoding
 * (libmp3lame), offline time stretch / pitch (librubberband) with the slot's stored effects.
 *
 * Device stand-ins (there is no audio hardware here), the only ones:
 *  - the speaker: playback is a clock-driven transport position (CLOCK_MONOTONIC) that stops by itself
 *    at the end of the timeline; nothing is heard.
 *  - the microphone: onRecord writes a WAV of a generated signal (a 440 Hz tone, or silence with
 *    AUDIOSIO_MIC=silence) at the engine's rate, as long as the recording lasted, so a take has real frames.
 *
 * Slots 0..7 are tracks, 8 is the recorder's. Times are in ms. Everything works before AudiosIO(0,...)
 * (defaults: 44100 Hz, 512 frames, /tmp).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sndfile.h>
#include <samplerate.h>
#include <lame/lame.h>
#include <rubberband/rubberband-c.h>

#define NSLOTS 9
#define NFX 21
#define CHUNK 4096
#define FN(name) Java_com_velrimex_dorrato_ActivityMain_##name

static const float fx_default[NFX] = {0, 1, 1, 1, 1, 1200, 1, 0, 0, 0.8f, 0.5f, 0.5f, 0, 0, 0, 0, 20, 0, 100, 0.5f, 1};

typedef struct {
    char *path;
    int sr, ch, bits;
    long frames;
    double offset_ms, gain_l, gain_r, pos_ms;
    float fx[NFX], cents[NFX];
    int playing;
} Slot;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Slot slots[NSLOTS];
static int inited;
static char temp_dir[1024] = "/tmp";
static int engine_sr = 44100, buffer_frames = 512;
static int enc_ch = 2, enc_sr = 44100, enc_kbps = 320, enc_mode = 1, enc_quality = 5;
/* transport */
static int running;
static double base_ms, t0_ms;
/* recorder */
static int recording;
static char *rec_path;
static double rec_t0;
static _Atomic double progress, mix_progress, encode_progress;

static void finish_recording(void);

static double now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

/* Call with the lock held. */
static void ensure_init(void) {
    if (inited) return;
    for (int i = 0; i < NSLOTS; i++) {
        memset(&slots[i], 0, sizeof(Slot));
        slots[i].gain_l = slots[i].gain_r = 1.0;
        memcpy(slots[i].fx, fx_default, sizeof(fx_default));
    }
    inited = 1;
}

static int valid(int s) { return s >= 0 && s < NSLOTS; }

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static double slot_dur_ms(const Slot *s) { return s->path && s->sr > 0 ? s->frames * 1000.0 / s->sr : 0; }

/* End of the timeline: the end of the longest open track slot. Lock held. */
static double timeline_end(void) {
    double end = 0;
    for (int i = 0; i < NSLOTS - 1; i++)
        if (slots[i].path) {
            double e = slots[i].offset_ms + slot_dur_ms(&slots[i]);
            if (e > end) end = e;
        }
    return end;
}

/* Transport position; stops the transport once the end has passed. Lock held. */
static double position(void) {
    if (!running) return base_ms;
    double pos = base_ms + (now_ms() - t0_ms), end = timeline_end();
    if (pos >= end) {
        running = 0;
        base_ms = end;
        for (int i = 0; i < NSLOTS; i++) slots[i].playing = 0;
        return end;
    }
    return pos;
}

static void set_position(double ms) {
    if (ms < 0) ms = 0;
    base_ms = ms;
    t0_ms = now_ms();
}

static int bits_of(int format) {
    switch (format & SF_FORMAT_SUBMASK) {
    case SF_FORMAT_PCM_S8: case SF_FORMAT_PCM_U8: return 8;
    case SF_FORMAT_PCM_24: return 24;
    case SF_FORMAT_PCM_32: case SF_FORMAT_FLOAT: return 32;
    case SF_FORMAT_DOUBLE: return 64;
    default: return 16;
    }
}

/* Opens a PCM16 WAV for writing next to its final name (path.part). */
static SNDFILE *open_out(const char *path, char *tmp, size_t n, int sr, int ch, int format) {
    SF_INFO o = {0};
    o.samplerate = sr;
    o.channels = ch;
    o.format = format ? format : (SF_FORMAT_WAV | SF_FORMAT_PCM_16);
    snprintf(tmp, n, "%s.part", path);
    return sf_open(tmp, SFM_WRITE, &o);
}

static int close_out(SNDFILE *out, const char *tmp, const char *path, int ok) {
    sf_close(out);
    if (ok && rename(tmp, path) == 0) return 0;
    remove(tmp);
    return -1;
}

/* Whole file as interleaved floats. */
static float *read_all(const char *path, SF_INFO *info) {
    memset(info, 0, sizeof(*info));
    SNDFILE *f = sf_open(path, SFM_READ, info);
    if (!f) return NULL;
    float *buf = malloc(sizeof(float) * (info->frames * info->channels + 1));
    sf_count_t got = buf ? sf_readf_float(f, buf, info->frames) : 0;
    info->frames = got;
    sf_close(f);
    return buf;
}

JNIEXPORT void JNICALL FN(AudiosIO)(JNIEnv *env, jclass c, jint cmd, jstring dir, jlongArray p) {
    pthread_mutex_lock(&lock);
    ensure_init();
    if (cmd == -1) {
        base_ms = position();
        running = 0;
        for (int i = 0; i < NSLOTS; i++) slots[i].playing = 0;
        if (recording) finish_recording();
    } else if (cmd == 0) {
        char *d = jstr(env, dir);
        if (d) {
            snprintf(temp_dir, sizeof(temp_dir), "%s", d);
            free(d);
        }
        if (p && (*env)->GetArrayLength(env, p) >= 6) {
            jlong v[6];
            (*env)->GetLongArrayRegion(env, p, 0, 6, v);
            if (v[4] > 0) engine_sr = (int) v[4];
            if (v[5] > 0) buffer_frames = (int) v[5];
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(openTrack)(JNIEnv *env, jclass c, jint s, jstring path) {
    char *p = jstr(env, path);
    SF_INFO info = {0};
    if (p) {
        SNDFILE *f = sf_open(p, SFM_READ, &info);
        if (f) sf_close(f); else { free(p); p = NULL; }
    }
    pthread_mutex_lock(&lock);
    ensure_init();
    if (valid(s)) {
        Slot *t = &slots[s];
        free(t->path);
        t->path = p;
        t->playing = 0;
        t->pos_ms = 0;
        t->sr = p ? info.samplerate : 0;
        t->ch = p ? info.channels : 0;
        t->bits = p ? bits_of(info.format) : 0;
        t->frames = p ? info.frames : 0;
    } else free(p);
    pthread_mutex_unlock(&lock);
}

#define SLOT_GETTER(type, name, expr) \
    JNIEXPORT type JNICALL FN(name)(JNIEnv *env, jclass c, jint s) { \
        type r = 0; \
        pthread_mutex_lock(&lock); \
        ensure_init(); \
        if (valid(s) && slots[s].path) r = (type) (expr); \
        pthread_mutex_unlock(&lock); \
        return r; \
    }
SLOT_GETTER(jint, getSampleRate, slots[s].sr)
SLOT_GETTER(jint, getChannelNum, slots[s].ch)
SLOT_GETTER(jint, getBitDepth, slots[s].bits)
SLOT_GETTER(jdouble, getDuration, slot_dur_ms(&slots[s]))

/* Decodes any file libsndfile reads into a PCM16 WAV at sr (more than 2 channels mixed to 2). */
static int decode(const char *in, const char *out, int sr) {
    SF_INFO info = {0};
    SNDFILE *f = sf_open(in, SFM_READ, &info);
    if (!f) return -1;
    int ich = info.channels, och = ich > 2 ? 2 : ich;
    char tmp[2048];
    SNDFILE *o = open_out(out, tmp, sizeof(tmp), sr, och, 0);
    if (!o) { sf_close(f); return -1; }
    double ratio = (double) sr / info.samplerate;
    int err = 0;
    SRC_STATE *src = ratio != 1.0 ? src_new(SRC_SINC_MEDIUM_QUALITY, och, &err) : NULL;
    size_t cap = (size_t) (CHUNK * ratio) + 64;
    float *ib = malloc(sizeof(float) * CHUNK * ich), *cb = malloc(sizeof(float) * CHUNK * och);
    float *ob = malloc(sizeof(float) * cap * och);
    sf_count_t done = 0, n, total = info.frames > 0 ? info.frames : 1, written = 0;
    int ok = ib && cb && ob && !err;
    while (ok) {
        n = sf_readf_float(f, ib, CHUNK);
        for (sf_count_t i = 0; i < n; i++)
            for (int k = 0; k < och; k++) {
                if (ich <= 2) { cb[i * och + k] = ib[i * ich + k]; continue; }
                float a = 0; /* downmix: even channels left, odd right */
                for (int j = k; j < ich; j += 2) a += ib[i * ich + j];
                cb[i * och + k] = a / ((ich - k + 1) / 2);
            }
        int last = n < CHUNK;
        if (!src) {
            written += sf_writef_float(o, cb, n);
        } else {
            SRC_DATA d = {0};
            d.data_in = cb; d.input_frames = n; d.src_ratio = ratio; d.end_of_input = last;
            do {
                d.data_out = ob; d.output_frames = cap;
                if (src_process(src, &d)) { ok = 0; break; }
                sf_writef_float(o, ob, d.output_frames_gen);
                written += d.output_frames_gen;
                d.data_in += d.input_frames_used * och;
                d.input_frames -= d.input_frames_used;
            } while (d.input_frames > 0 || (last && d.output_frames_gen > 0));
        }
        done += n;
        atomic_store(&progress, done >= total ? 0.99 : (double) done / total);
        if (last) break;
    }
    if (src) src_delete(src);
    free(ib); free(cb); free(ob);
    sf_close(f);
    int r = close_out(o, tmp, out, ok && written > 0);
    atomic_store(&progress, 1.0);
    return r;
}

JNIEXPORT jint JNICALL FN(decodeFile)(JNIEnv *env, jclass c, jint s, jstring in, jstring out, jint sr) {
    char *i = jstr(env, in), *o = jstr(env, out);
    atomic_store(&progress, 0.0);
    int r = i && o ? decode(i, o, sr > 0 ? sr : 44100) : -1;
    free(i); free(o);
    return r;
}

JNIEXPORT jdouble JNICALL FN(getProgress)(JNIEnv *env, jclass c) { return atomic_load(&progress); }
JNIEXPORT jdouble JNICALL FN(getMixProgress)(JNIEnv *env, jclass c) { return atomic_load(&mix_progress); }
JNIEXPORT jdouble JNICALL FN(getEncodeProgress)(JNIEnv *env, jclass c) { return atomic_load(&encode_progress); }

/* ---- transport (speaker stand-in) ---- */

JNIEXPORT void JNICALL FN(onPlayPauseStop)(JNIEnv *env, jclass c, jint s, jint cmd) {
    pthread_mutex_lock(&lock);
    ensure_init();
    if (valid(s)) {
        double pos = position();
        slots[s].playing = cmd == 1;
        if (cmd == 0) slots[s].pos_ms = 0;
        int any = 0;
        for (int i = 0; i < NSLOTS; i++) any |= slots[i].playing;
        if (cmd == 1) {
            if (!running) { running = 1; set_position(pos); }
        } else if (!any) {
            running = 0;
            base_ms = cmd == 0 ? 0 : pos;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(onPlayStopAll)(JNIEnv *env, jclass c, jboolean play, jdouble start, jint except) {
    pthread_mutex_lock(&lock);
    ensure_init();
    for (int i = 0; i < NSLOTS; i++) slots[i].playing = play && slots[i].path && i != except;
    if (play) { running = 1; set_position(start); }
    else { running = 0; base_ms = 0; }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL FN(isPlaying)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    ensure_init();
    position();
    jboolean r = running;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jboolean JNICALL FN(isTrackPlaying)(JNIEnv *env, jclass c, jint s) {
    jboolean r = 0;
    pthread_mutex_lock(&lock);
    ensure_init();
    if (valid(s)) {
        double pos = position();
        r = running && slots[s].playing && pos >= slots[s].offset_ms && pos < slots[s].offset_ms + slot_dur_ms(&slots[s]);
    }
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jdouble JNICALL FN(getPlaybackPosition)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    ensure_init();
    double r = position();
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT void JNICALL FN(setPlaybackPos)(JNIEnv *env, jclass c, jdouble ms) {
    pthread_mutex_lock(&lock);
    set_position(ms);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setPlaybackDiff)(JNIEnv *env, jclass c, jdouble d) {
    pthread_mutex_lock(&lock);
    ensure_init();
    set_position(position() + d);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(seek2Position)(JNIEnv *env, jclass c, jint s, jdouble ms, jboolean flag) {
    pthread_mutex_lock(&lock);
    ensure_init();
    if (valid(s)) slots[s].pos_ms = ms < 0 ? 0 : ms;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setTrackTimeOffset)(JNIEnv *env, jclass c, jint s, jdouble ms) {
    pthread_mutex_lock(&lock);
    ensure_init();
    if (valid(s)) slots[s].offset_ms = ms;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(setVolume)(JNIEnv *env, jclass c, jint s, jdouble l, jdouble r) {
    pthread_mutex_lock(&lock);
    ensure_init();
    if (valid(s)) { slots[s].gain_l = l; slots[s].gain_r = r; }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(onFxValue)(JNIEnv *env, jclass c, jint s, jint id, jfloat v, jfloat cents, jboolean flag) {
    pthread_mutex_lock(&lock);
    ensure_init();
    if (valid(s) && id >= 0 && id < NFX) { slots[s].fx[id] = v; slots[s].cents[id] = cents; }
    pthread_mutex_unlock(&lock);
}

/* ---- mix ---- */

JNIEXPORT void JNICALL FN(mix)(JNIEnv *env, jclass c, jstring out) {
    char *path = jstr(env, out);
    Slot copy[NSLOTS - 1];
    int n = 0;
    atomic_store(&mix_progress, 0.0);
    pthread_mutex_lock(&lock);
    ensure_init();
    for (int i = 0; i < NSLOTS - 1; i++)
        if (slots[i].path) { copy[n] = slots[i]; copy[n].path = strdup(slots[i].path); n++; }
    pthread_mutex_unlock(&lock);
    const int sr = 44100;
    long total = 0;
    for (int i = 0; i < n; i++) {
        long end = (long) llround((copy[i].offset_ms / 1000.0 + (double) copy[i].frames / copy[i].sr) * sr);
        if (end > total) total = end;
    }
    float *acc = path && total > 0 ? calloc((size_t) total * 2, sizeof(float)) : NULL;
    for (int i = 0; acc && i < n; i++) {
        SF_INFO info;
        float *pcm = read_all(copy[i].path, &info);
        if (pcm && info.frames > 0) {
            double step = (double) info.samplerate / sr; /* source frames per output frame */
            long start = (long) llround(copy[i].offset_ms * sr / 1000.0);
            for (long o = start < 0 ? 0 : start; o < total; o++) {
                long k = (long) ((o - start) * step);
                if (k >= info.frames) break;
                float l = pcm[k * info.channels], r = info.channels > 1 ? pcm[k * info.channels + 1] : l;
                acc[o * 2] += l * copy[i].gain_l;
                acc[o * 2 + 1] += r * copy[i].gain_r;
            }
        }
        free(pcm);
        atomic_store(&mix_progress, 0.9 * (i + 1) / n);
    }
    if (acc) {
        for (long k = 0; k < total * 2; k++) acc[k] = acc[k] > 1 ? 1 : acc[k] < -1 ? -1 : acc[k];
        char tmp[2048];
        SNDFILE *o = open_out(path, tmp, sizeof(tmp), sr, 2, 0);
        if (o) close_out(o, tmp, path, sf_writef_float(o, acc, total) == total);
        free(acc);
    }
    for (int i = 0; i < n; i++) free(copy[i].path);
    free(path);
    atomic_store(&mix_progress, 1.0);
}

/* ---- MP3 encode ---- */

JNIEXPORT void JNICALL FN(initEncoder)(JNIEnv *env, jclass c, jint ch, jint sr, jint kbps, jint mode, jint q) {
    pthread_mutex_lock(&lock);
    enc_ch = ch; enc_sr = sr; enc_kbps = kbps; enc_mode = mode; enc_quality = q;
    pthread_mutex_unlock(&lock);
}

static int encode(const char *in, const char *out, int ch, int sr, int kbps, int mode, int quality) {
    SF_INFO info = {0};
    SNDFILE *f = sf_open(in, SFM_READ, &info);
    if (!f) return -1;
    FILE *o = fopen(out, "wb+");
    lame_global_flags *gf = lame_init();
    if (!o || !gf) { sf_close(f); if (o) fclose(o); if (gf) lame_close(gf); return -2; }
    int stereo = info.channels > 1 && ch > 1;
    lame_set_num_channels(gf, stereo ? 2 : 1);
    lame_set_in_samplerate(gf, info.samplerate);
    lame_set_out_samplerate(gf, sr > 0 ? sr : info.samplerate);
    lame_set_brate(gf, kbps);
    lame_set_VBR(gf, vbr_off);
    lame_set_mode(gf, stereo ? (MPEG_mode) mode : MONO);
    lame_set_quality(gf, quality);
    if (lame_init_params(gf) < 0) { lame_close(gf); sf_close(f); fclose(o); remove(out); return -3; }
    short *pcm = malloc(sizeof(short) * CHUNK * info.channels), *l = malloc(sizeof(short) * CHUNK);
    size_t mp3cap = (size_t) (1.25 * CHUNK + 7200);
    unsigned char *mp3 = malloc(mp3cap);
    sf_count_t done = 0, n, total = info.frames > 0 ? info.frames : 1;
    int r = 0;
    while ((n = sf_readf_short(f, pcm, CHUNK)) > 0) {
        int bytes;
        if (stereo) {
            if (info.channels > 2) /* keep the first two channels */
                for (sf_count_t i = 0; i < n; i++) { pcm[i * 2] = pcm[i * info.channels]; pcm[i * 2 + 1] = pcm[i * info.channels + 1]; }
            bytes = lame_encode_buffer_interleaved(gf, pcm, (int) n, mp3, (int) mp3cap);
        } else {
            for (sf_count_t i = 0; i < n; i++) l[i] = pcm[i * info.channels];
            bytes = lame_encode_buffer(gf, l, l, (int) n, mp3, (int) mp3cap);
        }
        if (bytes < 0) { r = -4; break; }
        fwrite(mp3, 1, bytes, o);
        done += n;
        atomic_store(&encode_progress, (double) done / total * 0.99);
    }
    int bytes = lame_encode_flush(gf, mp3, (int) mp3cap);
    if (bytes > 0) fwrite(mp3, 1, bytes, o);
    lame_mp3_tags_fid(gf, o);
    lame_close(gf);
    fclose(o);
    sf_close(f);
    free(pcm); free(l); free(mp3);
    if (r) remove(out);
    atomic_store(&encode_progress, 1.0);
    return r;
}

JNIEXPORT jint JNICALL FN(encodeFile)(JNIEnv *env, jclass c, jstring in, jstring out) {
    char *i = jstr(env, in), *o = jstr(env, out);
    atomic_store(&encode_progress, 0.0);
    pthread_mutex_lock(&lock);
    int ch = enc_ch, sr = enc_sr, kbps = enc_kbps, mode = enc_mode, q = enc_quality;
    pthread_mutex_unlock(&lock);
    int r = i && o ? encode(i, o, ch, sr, kbps, mode, q) : -1;
    free(i); free(o);
    return r;
}

/* ---- offline effects ---- */

typedef struct { double b0, b1, b2, a1, a2, z1, z2; } Biquad;

static void biquad_set(Biquad *q, int highpass, double f, double sr, double Q) {
    double w = 2 * M_PI * f / sr, cw = cos(w), al = sin(w) / (2 * Q), a0 = 1 + al;
    double b = highpass ? (1 + cw) / 2 : (1 - cw) / 2;
    q->b0 = b / a0; q->b1 = (highpass ? -2 * b : 2 * b) / a0; q->b2 = b / a0;
    q->a1 = -2 * cw / a0; q->a2 = (1 - al) / a0;
    q->z1 = q->z2 = 0;
}

static float biquad(Biquad *q, float x) {
    double y = q->b0 * x + q->z1;
    q->z1 = q->b1 * x - q->a1 * y + q->z2;
    q->z2 = q->b2 * x - q->a2 * y;
    return (float) y;
}

/* Reads a delay line d of length n, t frames back (fractional). */
static float tap(const float *d, long n, long w, double t) {
    double p = w - t;
    while (p < 0) p += n;
    long i = (long) p;
    double fr = p - i;
    return (float) (d[i % n] * (1 - fr) + d[(i + 1) % n] * fr);
}

/*
 * The slot's stored effects on planar buffers x[ch][n]: 1..3 EQ band gains (below 250 Hz, to 4 kHz, above),
 * 7 karaoke (removes the centre), 8..11 reverb (mix, room, damping, width), 12 echo (one beat at the
 * BPM of 18, feedback 19), 13 flanger, 14 chorus, 15 tremolo (at the BPM), 16..17 high-pass cutoff and
 * resonance, 20 output gain. 4..6 (speed, pitch, tempo) come in as the render's own arguments.
 */
static void apply_fx(float **x, int ch, long n, int sr, const float *fx) {
    for (int c = 0; c < ch; c++) {
        float *s = x[c];
        if (fx[1] != 1 || fx[2] != 1 || fx[3] != 1) { /* Linkwitz-Riley bands: they sum back flat */
            Biquad q[8];
            for (int k = 0; k < 8; k++) biquad_set(&q[k], k & 1, k < 4 ? 250 : 4000, sr, 0.707); /* even: low-pass, odd: high-pass */
            for (long i = 0; i < n; i++) {
                float l = biquad(&q[0], biquad(&q[2], s[i])), rest = biquad(&q[1], biquad(&q[3], s[i]));
                float m = biquad(&q[4], biquad(&q[6], rest)), h = biquad(&q[5], biquad(&q[7], rest));
                s[i] = fx[1] * l + fx[2] * m + fx[3] * h;
            }
        }
        if (fx[16] > 20) {
            Biquad hp;
            biquad_set(&hp, 1, fx[16] < sr * 0.45 ? fx[16] : sr * 0.45, sr, 0.707 + 9.3 * fx[17]);
            for (long i = 0; i < n; i++) s[i] = biquad(&hp, s[i]);
        }
    }
    if (ch == 2 && fx[7] > 0)
        for (long i = 0; i < n; i++) {
            float l = x[0][i], r = x[1][i], side = (l - r) / 2;
            x[0][i] = (1 - fx[7]) * l + fx[7] * side;
            x[1][i] = (1 - fx[7]) * r - fx[7] * side;
        }
    double beat = 60.0 / (fx[18] > 0 ? fx[18] : 100);
    for (int c = 0; c < ch; c++) {
        float *s = x[c];
        if (fx[12] > 0) { /* echo */
            long d = (long) (beat * sr);
            for (long i = d; i < n; i++) s[i] += fx[12] * fx[19] * s[i - d];
        }
        if (fx[13] > 0 || fx[14] > 0) { /* flanger 1..5 ms at 0.25 Hz, chorus 20..30 ms at 1 Hz */
            long len = (long) (0.05 * sr) + 2, w = 0;
            float *d = calloc(len, sizeof(float));
            for (long i = 0; i < n; i++, w = (w + 1) % len) {
                d[w] = s[i];
                double t = (double) i / sr, y = s[i];
                if (fx[13] > 0) y += fx[13] * tap(d, len, w, (0.003 + 0.002 * sin(2 * M_PI * 0.25 * t)) * sr);
                if (fx[14] > 0) y += fx[14] * tap(d, len, w, (0.025 + 0.005 * sin(2 * M_PI * t + c)) * sr);
                s[i] = (float) y;
            }
            free(d);
        }
        if (fx[15] > 0)
            for (long i = 0; i < n; i++) s[i] *= 1 - fx[15] * 0.5 * (1 + sin(2 * M_PI * i / (beat * sr)));
    }
    if (fx[8] > 0) { /* reverb: 4 damped combs + 2 allpasses per channel, cross-fed by width */
        static const int comb_len[4] = {1116, 1188, 1277, 1356}, ap_len[2] = {556, 441};
        double fb = 0.7 + 0.28 * fx[9], damp = 0.4 * fx[10];
        float **wet = malloc(sizeof(float *) * ch);
        for (int c = 0; c < ch; c++) {
            wet[c] = calloc(n, sizeof(float));
            for (int k = 0; k < 4; k++) {
                long len = comb_len[k] * sr / 44100 + 23 * c, p = 0;
                float *b = calloc(len, sizeof(float)), lp = 0;
                for (long i = 0; i < n; i++, p = (p + 1) % len) {
                    float y = b[p];
                    lp = (float) (y * (1 - damp) + lp * damp);
                    b[p] = (float) (x[c][i] * 0.015 + lp * fb);
                    wet[c][i] += y;
                }
                free(b);
            }
            for (int k = 0; k < 2; k++) {
                long len = ap_len[k] * sr / 44100 + 23 * c, p = 0;
                float *b = calloc(len, sizeof(float));
                for (long i = 0; i < n; i++, p = (p + 1) % len) {
                    float bo = b[p], in = wet[c][i];
                    wet[c][i] = bo - in;
                    b[p] = in + bo * 0.5f;
                }
                free(b);
            }
        }
        double w1 = (1 + fx[11]) / 2, w2 = (1 - fx[11]) / 2;
        for (long i = 0; i < n; i++)
            for (int c = 0; c < ch; c++) {
                float other = ch == 2 ? wet[1 - c][i] : wet[c][i];
                x[c][i] = (float) (x[c][i] * (1 - fx[8] / 2) + fx[8] * 3 * (wet[c][i] * w1 + other * w2));
            }
        for (int c = 0; c < ch; c++) free(wet[c]);
        free(wet);
    }
    if (fx[20] != 1)
        for (int c = 0; c < ch; c++)
            for (long i = 0; i < n; i++) x[c][i] *= fx[20];
}

/* Time ratio (output/input duration) and pitch scale through rubberband; returns new planar buffers. */
static float **stretch(float **x, int ch, long n, int sr, double time_ratio, double pitch, long *out_n) {
    RubberBandState rb = rubberband_new(sr, ch, RubberBandOptionProcessOffline, time_ratio, pitch);
    rubberband_set_expected_input_duration(rb, (unsigned) n);
    const float **in = malloc(sizeof(float *) * ch);
    for (long i = 0; i < n; i += CHUNK) {
        for (int c = 0; c < ch; c++) in[c] = x[c] + i;
        long m = n - i < CHUNK ? n - i : CHUNK;
        rubberband_study(rb, in, (unsigned) m, i + m >= n);
        atomic_store(&progress, 0.3 * (i + m) / n);
    }
    long cap = (long) (n * time_ratio) + CHUNK * 4, got = 0, idle = 0;
    float **out = malloc(sizeof(float *) * ch), **o = malloc(sizeof(float *) * ch);
    for (int c = 0; c < ch; c++) out[c] = malloc(sizeof(float) * cap);
    for (long i = 0;;) {
        if (i < n) {
            long m = n - i < CHUNK ? n - i : CHUNK;
            for (int c = 0; c < ch; c++) in[c] = x[c] + i;
            rubberband_process(rb, in, (unsigned) m, i + m >= n);
            i += m;
            atomic_store(&progress, 0.3 + 0.5 * i / n);
        }
        int av = rubberband_available(rb);
        if (av < 0 || (av == 0 && i >= n && ++idle > 1000)) break; /* -1: all retrieved */
        if (av == 0) { if (i >= n) nanosleep(&(struct timespec){0, 1000000}, NULL); continue; }
        if (got + av > cap) {
            cap = (got + av) * 2;
            for (int c = 0; c < ch; c++) out[c] = realloc(out[c], sizeof(float) * cap);
        }
        for (int c = 0; c < ch; c++) o[c] = out[c] + got;
        got += rubberband_retrieve(rb, o, (unsigned) av);
    }
    rubberband_delete(rb);
    free(in); free(o);
    *out_n = got;
    return out;
}

JNIEXPORT jdouble JNICALL FN(offlineTimeStretching)(JNIEnv *env, jclass c, jint s, jstring jin, jstring jout,
        jfloat ratio, jint cents, jlong start_byte, jlong end_byte, jboolean sel_only) {
    char *in = jstr(env, jin), *out = jstr(env, jout);
    float fx[NFX];
    atomic_store(&progress, 0.0);
    pthread_mutex_lock(&lock);
    ensure_init();
    memcpy(fx, valid(s) ? slots[s].fx : fx_default, sizeof(fx));
    pthread_mutex_unlock(&lock);
    SF_INFO info;
    float *pcm = in && out ? read_all(in, &info) : NULL;
    double r = -1;
    if (pcm) {
        int ch = info.channels, sr = info.samplerate, block = ch * bits_of(info.format) / 8;
        long a = 0, b = info.frames;
        if (sel_only) {
            a = (long) (start_byte / block); b = (long) (end_byte / block);
            if (a < 0) a = 0;
            if (b > info.frames) b = info.frames;
            if (b < a) b = a;
        }
        long n = b - a, m = n;
        float **x = malloc(sizeof(float *) * ch);
        for (int k = 0; k < ch; k++) {
            x[k] = malloc(sizeof(float) * (n + 1));
            for (long i = 0; i < n; i++) x[k][i] = pcm[(a + i) * ch + k];
        }
        if (n > 0 && ratio > 0 && (ratio != 1 || cents != 0)) {
            float **y = stretch(x, ch, n, sr, 1.0 / ratio, pow(2.0, cents / 1200.0), &m);
            for (int k = 0; k < ch; k++) free(x[k]);
            free(x);
            x = y;
        }
        apply_fx(x, ch, m, sr, fx);
        atomic_store(&progress, 0.9);
        char tmp[2048];
        SNDFILE *o = open_out(out, tmp, sizeof(tmp), sr, ch, info.format);
        if (o) {
            float *il = malloc(sizeof(float) * (m + 1) * ch);
            for (long i = 0; i < m; i++)
                for (int k = 0; k < ch; k++) il[i * ch + k] = x[k][i];
            sf_command(o, SFC_SET_CLIPPING, NULL, SF_TRUE);
            sf_writef_float(o, pcm, a);
            sf_writef_float(o, il, m);
            sf_writef_float(o, pcm + b * ch, info.frames - b);
            free(il);
            if (close_out(o, tmp, out, 1) == 0) r = (info.frames - n + m) * 1000.0 / sr;
        }
        for (int k = 0; k < ch; k++) free(x[k]);
        free(x);
        free(pcm);
    }
    free(in); free(out);
    atomic_store(&progress, 1.0);
    return r;
}

/* ---- recorder (microphone stand-in) ---- */

static void finish_recording(void) { /* lock held */
    double secs = (now_ms() - rec_t0) / 1000.0;
    long frames = (long) (secs * engine_sr);
    const char *mic = getenv("AUDIOSIO_MIC");
    int silent = mic && strcmp(mic, "silence") == 0;
    SF_INFO o = {0};
    o.samplerate = engine_sr; o.channels = 1; o.format = SF_FORMAT_WAV | SF_FORMAT_PCM_16;
    SNDFILE *f = sf_open(rec_path, SFM_WRITE, &o);
    if (f) {
        short buf[CHUNK];
        for (long i = 0; i < frames; i += CHUNK) {
            long m = frames - i < CHUNK ? frames - i : CHUNK;
            for (long k = 0; k < m; k++) buf[k] = silent ? 0 : (short) (16384 * sin(2 * M_PI * 440 * (i + k) / engine_sr));
            sf_write_short(f, buf, m);
        }
        sf_close(f);
    }
    recording = 0;
}

JNIEXPORT void JNICALL FN(onRecord)(JNIEnv *env, jclass c, jstring path, jboolean start, jboolean play_others, jint s) {
    char *p = jstr(env, path);
    pthread_mutex_lock(&lock);
    ensure_init();
    if (start && p) {
        if (recording) finish_recording();
        free(rec_path);
        rec_path = p; p = NULL;
        rec_t0 = now_ms();
        recording = 1;
        if (play_others) {
            for (int i = 0; i < NSLOTS - 1; i++) slots[i].playing = slots[i].path && i != s;
            running = 1;
            set_position(position());
        }
    } else if (!start && recording) {
        finish_recording();
    }
    pthread_mutex_unlock(&lock);
    free(p);
}

JNIEXPORT jint JNICALL FN(getMaxAmplitude)(JNIEnv *env, jclass c) {
    const char *mic = getenv("AUDIOSIO_MIC");
    pthread_mutex_lock(&lock);
    int r = recording && !(mic && strcmp(mic, "silence") == 0) ? 16384 : 0;
    pthread_mutex_unlock(&lock);
    return r;
}
