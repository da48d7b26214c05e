/*
 * Stand-in for the vendor's libspeex-hcilab: the native methods of com.cylazo.sttproduct.Vocoder
 * over Debian's libspeex, wideband (16 kHz, 16-bit mono, 320-sample frames). processEncoder takes
 * a block of samples and returns its whole frames packed in one speex bit stream closed by a
 * terminator; samples short of a frame wait for the next block. processDecoder takes such a
 * block and returns its samples. There is one encoder and one decoder.
 */
#include <jni.h>
#include <string.h>
#include <speex/speex.h>

#define MAX_BLOCK_BYTES 65536

static void *encoder = NULL;
static SpeexBits encoder_bits;
static spx_int16_t pending[640];
static int pending_count = 0;
static int frame_size = 320;

static void *decoder = NULL;
static SpeexBits decoder_bits;

JNIEXPORT jint JNICALL Java_com_cylazo_sttproduct_Vocoder_createEncoder(JNIEnv *env, jobject self)
{
    int quality = 8;
    if (encoder != NULL)
        return -1;
    encoder = speex_encoder_init(&speex_wb_mode);
    if (encoder == NULL)
        return -1;
    speex_encoder_ctl(encoder, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(encoder, SPEEX_GET_FRAME_SIZE, &frame_size);
    speex_bits_init(&encoder_bits);
    pending_count = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cylazo_sttproduct_Vocoder_destroyEncoder(JNIEnv *env, jobject self)
{
    if (encoder == NULL)
        return -1;
    speex_encoder_destroy(encoder);
    speex_bits_destroy(&encoder_bits);
    encoder = NULL;
    pending_count = 0;
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_cylazo_sttproduct_Vocoder_processEncoder(JNIEnv *env, jobject self, jshortArray samples)
{
    static char out[MAX_BLOCK_BYTES];
    jsize count, i;
    jshort *in;
    int bytes;
    jbyteArray result;

    if (encoder == NULL || samples == NULL)
        return NULL;
    count = (*env)->GetArrayLength(env, samples);
    in = (*env)->GetShortArrayElements(env, samples, NULL);
    speex_bits_reset(&encoder_bits);
    for (i = 0; i < count; i++) {
        pending[pending_count++] = in[i];
        if (pending_count == frame_size) {
            speex_encode_int(encoder, pending, &encoder_bits);
            pending_count = 0;
        }
    }
    (*env)->ReleaseShortArrayElements(env, samples, in, JNI_ABORT);
    speex_bits_insert_terminator(&encoder_bits);
    bytes = speex_bits_write(&encoder_bits, out, MAX_BLOCK_BYTES);
    result = (*env)->NewByteArray(env, bytes);
    (*env)->SetByteArrayRegion(env, result, 0, bytes, (jbyte *) out);
    return result;
}

/* Encodes the samples still waiting, padded with silence to a frame, into cEncData and puts their
 * byte count in uLength[0]; with no arrays they are dropped. Returns the byte count. */
JNIEXPORT jint JNICALL Java_com_cylazo_sttproduct_Vocoder_completeEncoder(JNIEnv *env, jobject self, jbyteArray data, jlongArray length)
{
    char out[1024];
    jlong bytes;

    if (encoder == NULL)
        return -1;
    if (pending_count == 0 || data == NULL || length == NULL) {
        pending_count = 0;
        return 0;
    }
    memset(pending + pending_count, 0, (frame_size - pending_count) * sizeof(spx_int16_t));
    pending_count = 0;
    speex_bits_reset(&encoder_bits);
    speex_encode_int(encoder, pending, &encoder_bits);
    speex_bits_insert_terminator(&encoder_bits);
    bytes = speex_bits_write(&encoder_bits, out, sizeof(out));
    if (bytes > (*env)->GetArrayLength(env, data))
        return -1;
    (*env)->SetByteArrayRegion(env, data, 0, (jsize) bytes, (jbyte *) out);
    (*env)->SetLongArrayRegion(env, length, 0, 1, &bytes);
    return (jint) bytes;
}

JNIEXPORT jint JNICALL Java_com_cylazo_sttproduct_Vocoder_createDecoder(JNIEnv *env, jobject self)
{
    int enhance = 1;
    if (decoder != NULL)
        return -1;
    decoder = speex_decoder_init(&speex_wb_mode);
    if (decoder == NULL)
        return -1;
    speex_decoder_ctl(decoder, SPEEX_SET_ENH, &enhance);
    speex_bits_init(&decoder_bits);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cylazo_sttproduct_Vocoder_destroyDecoder(JNIEnv *env, jobject self)
{
    if (decoder == NULL)
        return -1;
    speex_decoder_destroy(decoder);
    speex_bits_destroy(&decoder_bits);
    decoder = NULL;
    return 0;
}

JNIEXPORT jshortArray JNICALL Java_com_cylazo_sttproduct_Vocoder_processDecoder(JNIEnv *env, jobject self, jbyteArray data)
{
    static spx_int16_t out[MAX_BLOCK_BYTES * 8];
    jbyte *in;
    jsize bytes;
    int size = 0, max_frames, decoded_frame_size = 320;
    jshortArray result;

    if (decoder == NULL || data == NULL)
        return NULL;
    speex_decoder_ctl(decoder, SPEEX_GET_FRAME_SIZE, &decoded_frame_size);
    max_frames = (int) (sizeof(out) / sizeof(out[0])) / decoded_frame_size;
    bytes = (*env)->GetArrayLength(env, data);
    in = (*env)->GetByteArrayElements(env, data, NULL);
    speex_bits_read_from(&decoder_bits, (char *) in, bytes);
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    /* speex_decode_int answers -1 at the terminator and -2 for a corrupt stream. */
    while (size / decoded_frame_size < max_frames && speex_bits_remaining(&decoder_bits) > 0
           && speex_decode_int(decoder, &decoder_bits, out + size) == 0)
        size += decoded_frame_size;
    result = (*env)->NewShortArray(env, size);
    (*env)->SetShortArrayRegion(env, result, 0, size, out);
    return result;
}
