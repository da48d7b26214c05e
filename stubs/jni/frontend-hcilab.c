/*
 * Stand-in for the vendor's libfrontend-hcilab, the feature-extraction engine behind
 * com.cylazo.sttproduct.FrontEnd. Wave data (16-bit mono at the rate given to NewFrontEnd) is cut
 * into 10 ms frames. A frame is speech when its mean energy is over a fixed level; speech starts
 * after START_FRAMES speech frames in a row and ends after END_FRAMES quiet frames, when it lasted
 * at least the minimum feature count given to OpenFrontEnd (shorter bursts are dropped and the
 * wait starts again). With end-point detection on, waiting longer than the time-out or speaking
 * longer than the maximum duration (both in seconds) ends the utterance. From speech start, each
 * frame gives a feature of 4 bytes: its log energy in hundredths of a dB and its zero-crossing
 * count, both 16-bit little-endian.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

/* AddWaveFrontEnd answers */
#define WAVE_ADD_YES       0
#define WAVE_ADD_COMPLETE  1
#define WAVE_ADD_CONTINUE  2
#define WAVE_UNUSUAL_DATA -1
#define WAVE_TIME_OUT     -2
#define WAVE_ADD_FAIL     -3
/* GetFeatFrontEnd answers */
#define FE_WAIT_SPEECH     0
#define FE_SPEECH_START    1
#define FE_RESET_EPD       2
#define FE_GET_FEAT_DATA   3
#define FE_WAIT_FEAT_DATA  4
#define FE_FX_COMPLETE     5

#define FEAT_BYTES     4
#define MAX_FEATURES   8192
#define MAX_FRAME      480
#define SPEECH_ENERGY  90000.0   /* mean square of a frame, about -40 dB of full scale */
#define START_FRAMES   5
#define END_FRAMES     50

static int created = 0, opened = 0, started_wave = 0, ended_wave = 0;
static long sample_rate = 16000, frame_length = 160;
static long time_out = 10, max_duration = 25, min_feat = 10, use_epd = 0;

static short frame[MAX_FRAME];
static int frame_fill;
static long frames, speech_run, quiet_run, speech_frames;
static int in_speech, start_told, reset_pending, end_found;
static unsigned char features[MAX_FEATURES * FEAT_BYTES];
static long feature_count, feature_sent;

JNIEXPORT jlong JNICALL Java_com_cylazo_sttproduct_FrontEnd_NewFrontEnd(JNIEnv *env, jobject self, jstring ini, jstring lib, jlong rate)
{
    if (rate < 8000 || rate > 48000)
        return -1;
    sample_rate = rate;
    frame_length = rate / 100;
    created = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_cylazo_sttproduct_FrontEnd_FreeFrontEnd(JNIEnv *env, jobject self)
{
    created = 0;
}

JNIEXPORT jlong JNICALL Java_com_cylazo_sttproduct_FrontEnd_OpenFrontEnd(JNIEnv *env, jobject self, jlong timeout, jlong maxDuration, jlong minFeat, jlong isLive, jlong useEpd)
{
    if (!created)
        return -1;
    time_out = timeout;
    max_duration = maxDuration;
    min_feat = minFeat;
    use_epd = useEpd;
    opened = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_cylazo_sttproduct_FrontEnd_CloseFrontEnd(JNIEnv *env, jobject self)
{
    opened = 0;
}

/* Only linear 16-bit PCM (codec 0) is known. */
JNIEXPORT jlong JNICALL Java_com_cylazo_sttproduct_FrontEnd_InitWaveFrontEnd(JNIEnv *env, jobject self, jlong codec, jlong channel)
{
    if (!opened || codec != 0)
        return -1;
    frame_fill = 0;
    frames = speech_run = quiet_run = speech_frames = 0;
    in_speech = start_told = reset_pending = end_found = 0;
    feature_count = feature_sent = 0;
    ended_wave = 0;
    started_wave = 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_cylazo_sttproduct_FrontEnd_EndWaveFrontEnd(JNIEnv *env, jobject self)
{
    ended_wave = 1;
}

static void keep_feature(double energy, int crossings)
{
    long centi_db = (long) (1000.0 * log10(energy + 1.0));
    unsigned char *f;
    if (feature_count == MAX_FEATURES)
        return;
    f = features + feature_count * FEAT_BYTES;
    f[0] = centi_db & 0xff;
    f[1] = (centi_db >> 8) & 0xff;
    f[2] = crossings & 0xff;
    f[3] = (crossings >> 8) & 0xff;
    feature_count++;
}

/* Takes one whole frame; answers WAVE_ADD_CONTINUE or the end of the utterance. */
static int take_frame(void)
{
    double energy = 0;
    int i, crossings = 0;
    for (i = 0; i < frame_length; i++) {
        energy += (double) frame[i] * frame[i];
        if (i > 0 && (frame[i] < 0) != (frame[i - 1] < 0))
            crossings++;
    }
    energy /= frame_length;
    frames++;
    if (energy > SPEECH_ENERGY) {
        speech_run++;
        quiet_run = 0;
    } else {
        quiet_run++;
        speech_run = 0;
    }
    if (!in_speech) {
        if (speech_run >= START_FRAMES) {
            in_speech = 1;
            speech_frames = speech_run;
        } else if (use_epd && time_out > 0 && frames >= time_out * 100) {
            return WAVE_TIME_OUT;
        }
        if (in_speech || speech_run > 0)
            keep_feature(energy, crossings);
        if (!in_speech && speech_run == 0)
            feature_count = feature_sent = 0;
        return WAVE_ADD_CONTINUE;
    }
    keep_feature(energy, crossings);
    if (quiet_run == 0)
        speech_frames++;
    if (!use_epd)
        return WAVE_ADD_CONTINUE;
    if (max_duration > 0 && speech_frames >= max_duration * 100)
        return WAVE_ADD_FAIL;
    if (quiet_run >= END_FRAMES) {
        if (speech_frames >= min_feat)
            return WAVE_ADD_COMPLETE;
        in_speech = 0;
        reset_pending = start_told;
        start_told = 0;
        feature_count = feature_sent = 0;
    }
    return WAVE_ADD_CONTINUE;
}

JNIEXPORT jlong JNICALL Java_com_cylazo_sttproduct_FrontEnd_AddWaveFrontEnd(JNIEnv *env, jobject self, jshortArray wave, jlong size, jlongArray endPoint)
{
    jshort *samples;
    jlong i, taken = 0;
    int status = WAVE_ADD_CONTINUE;

    if (!started_wave || end_found)
        return WAVE_ADD_FAIL;
    if (wave == NULL || size < 0 || size > (*env)->GetArrayLength(env, wave))
        return WAVE_UNUSUAL_DATA;
    samples = (*env)->GetShortArrayElements(env, wave, NULL);
    for (i = 0; i < size && status == WAVE_ADD_CONTINUE; i++) {
        frame[frame_fill++] = samples[i];
        taken = i + 1;
        if (frame_fill == frame_length) {
            frame_fill = 0;
            status = take_frame();
        }
    }
    (*env)->ReleaseShortArrayElements(env, wave, samples, JNI_ABORT);
    if (status != WAVE_ADD_CONTINUE)
        end_found = 1;
    if (endPoint != NULL && (*env)->GetArrayLength(env, endPoint) > 0) {
        /* The sample where the utterance ended, or the samples taken so far. */
        jlong at = frames * frame_length + frame_fill;
        (*env)->SetLongArrayRegion(env, endPoint, 0, 1, status == WAVE_ADD_CONTINUE ? &taken : &at);
    }
    return status;
}

JNIEXPORT jlong JNICALL Java_com_cylazo_sttproduct_FrontEnd_GetFeatFrontEnd(JNIEnv *env, jobject self, jbyteArray data, jlongArray featLength)
{
    long count = 0, room;
    jlong bytes;
    int status;

    if (!started_wave)
        return FE_WAIT_SPEECH;
    if (reset_pending) {
        reset_pending = 0;
        status = FE_RESET_EPD;
    } else if (in_speech || ended_wave) {
        room = data == NULL ? 0 : (*env)->GetArrayLength(env, data) / FEAT_BYTES;
        count = feature_count - feature_sent;
        if (count > room)
            count = room;
        if (count > 0)
            (*env)->SetByteArrayRegion(env, data, 0, (jsize) (count * FEAT_BYTES),
                                       (jbyte *) (features + feature_sent * FEAT_BYTES));
        feature_sent += count;
        if (ended_wave && feature_sent == feature_count)
            status = FE_FX_COMPLETE;
        else if (!in_speech)
            status = count > 0 ? FE_GET_FEAT_DATA : FE_WAIT_FEAT_DATA;
        else if (!start_told)
            status = FE_SPEECH_START;
        else
            status = count > 0 ? FE_GET_FEAT_DATA : FE_WAIT_FEAT_DATA;
        if (in_speech)
            start_told = 1;
    } else {
        status = FE_WAIT_SPEECH;
    }
    bytes = count * FEAT_BYTES;
    if (featLength != NULL && (*env)->GetArrayLength(env, featLength) > 0)
        (*env)->SetLongArrayRegion(env, featLength, 0, 1, &bytes);
    return status;
}
