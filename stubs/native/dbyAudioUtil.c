/*
 * Stand-in for libdbyAudioUtil.so, the audio part of the live-class SDK's native engine
 * (com.lanberio.live.DBYSDK loads it before libDBYSdk.so). It takes the microphone's PCM frames
 * (recordAudioData: 16-bit mono) and keeps what an engine needs to send them on: the number of
 * bytes taken and the level of the last frame. Nothing leaves the machine.
 */
#include <jni.h>
#include <stdlib.h>

static long long g_audioBytes = 0;
static int g_lastPeak = 0;

JNIEXPORT void JNICALL Java_com_lanberio_live_DBYSDK_recordAudioData(JNIEnv *env, jobject thiz, jbyteArray data, jint len) {
    (void) thiz;
    if (data == NULL || len <= 0) return;
    jsize n = (*env)->GetArrayLength(env, data);
    if (len > n) len = n;
    jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
    if (pcm == NULL) return;
    int peak = 0;
    for (jint i = 0; i + 1 < len; i += 2) {
        int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
        if (abs(sample) > peak) peak = abs(sample);
    }
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    g_audioBytes += len;
    g_lastPeak = peak;
}
