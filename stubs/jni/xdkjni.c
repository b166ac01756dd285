/*
 * Stand-in for the native game engine libxdkjni: not the engine. It implements every native
 * method of xdk.XDKJNIActivity by adding one line, naming the call and its arguments, to a log
 * kept in memory; engine.EngineLog.take() returns the lines logged since the last read and
 * clears them. drive/drivef answer 0; ContinueBrowsing allows http and https URLs only.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *log_text = NULL;
static size_t log_length = 0;
static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

static void log_line(const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line - 1, format, args);
    va_end(args);
    strcat(line, "\n");

    pthread_mutex_lock(&log_lock);
    size_t n = strlen(line);
    char *grown = realloc(log_text, log_length + n + 1);
    if (grown != NULL) {
        log_text = grown;
        memcpy(log_text + log_length, line, n + 1);
        log_length += n;
    }
    pthread_mutex_unlock(&log_lock);
}

/* Copies a Java string into buf; null becomes the empty string. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    buf[0] = 0;
    if (s != NULL) {
        const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", utf);
        (*env)->ReleaseStringUTFChars(env, s, utf);
    }
    return buf;
}

JNIEXPORT jstring JNICALL Java_engine_EngineLog_take(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&log_lock);
    jstring lines = (*env)->NewStringUTF(env, log_text != NULL ? log_text : "");
    free(log_text);
    log_text = NULL;
    log_length = 0;
    pthread_mutex_unlock(&log_lock);
    return lines;
}

JNIEXPORT jboolean JNICALL Java_xdk_XDKJNIActivity_ContinueBrowsing(JNIEnv *env, jclass cls, jstring url)
{
    char buf[2048];
    text(env, url, buf, sizeof buf);
    log_line("ContinueBrowsing %s", buf);
    return strncmp(buf, "http://", 7) == 0 || strncmp(buf, "https://", 8) == 0;
}

JNIEXPORT void JNICALL Java_xdk_XDKJNIActivity_ExecuteCall(JNIEnv *env, jclass cls, jstring op, jobjectArray params)
{
    char line[4000], buf[1024];
    snprintf(line, sizeof line, "ExecuteCall %s", text(env, op, buf, sizeof buf));
    jsize count = params != NULL ? (*env)->GetArrayLength(env, params) : 0;
    for (jsize i = 0; i < count; i++) {
        jstring param = (jstring)(*env)->GetObjectArrayElement(env, params, i);
        size_t used = strlen(line);
        snprintf(line + used, sizeof line - used, " %s", text(env, param, buf, sizeof buf));
        (*env)->DeleteLocalRef(env, param);
    }
    log_line("%s", line);
}

JNIEXPORT void JNICALL Java_xdk_XDKJNIActivity_init(JNIEnv *env, jclass cls, jobject activity, jobject assets, jint w, jint h)
{
    log_line("init %d %d", w, h);
}

JNIEXPORT void JNICALL Java_xdk_XDKJNIActivity_SetMainArchive(JNIEnv *env, jclass cls, jstring path)
{
    char buf[2048];
    log_line("SetMainArchive %s", text(env, path, buf, sizeof buf));
}

JNIEXPORT void JNICALL Java_xdk_XDKJNIActivity_storeactivity(JNIEnv *env, jclass cls, jobject activity)
{
    log_line("storeactivity");
}

JNIEXPORT jint JNICALL Java_xdk_XDKJNIActivity_drive(JNIEnv *env, jclass cls, jint op, jint i1, jint i2, jint i3, jint i4)
{
    log_line("drive %d %d %d %d %d", op, i1, i2, i3, i4);
    return 0;
}

JNIEXPORT jint JNICALL Java_xdk_XDKJNIActivity_drivef(JNIEnv *env, jclass cls, jint op, jint i1, jfloat f2, jfloat f3, jfloat f4, jfloat f5)
{
    log_line("drivef %d %d %g %g %g %g", op, i1, f2, f3, f4, f5);
    return 0;
}

JNIEXPORT void JNICALL Java_xdk_XDKJNIActivity_SensorEvent(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    log_line("SensorEvent %g %g %g", x, y, z);
}

JNIEXPORT void JNICALL Java_xdk_XDKJNIActivity_AlertAnswer(JNIEnv *env, jclass cls, jint answer)
{
    log_line("AlertAnswer %d", answer);
}

JNIEXPORT void JNICALL Java_xdk_XDKJNIActivity_AlertNotLicensing(JNIEnv *env, jclass cls, jint answer)
{
    log_line("AlertNotLicensing %d", answer);
}
