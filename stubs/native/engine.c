/*
 * Stand-in for the game engine's native side (the C++/Lua game behind the Java `native`
 * methods). Each entry prints one line of what it received to standard output; the text input
 * methods keep the text that insert and delete built, which nativeGetContentText returns. When
 * the ENGINE_LOG variable names a file, each line is appended there too, for the tests to read.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define RENDERER(name) Java_org_cocos2dx_lib_Cocos2dxRenderer_##name

static char content[4096];

static void out(const char *format, ...) {
    char line[8192];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof(line), format, args);
    va_end(args);
    printf("engine: %s", line);
    fflush(stdout);
    const char *path = getenv("ENGINE_LOG");
    FILE *log = path ? fopen(path, "a") : NULL;
    if (log) {
        fputs(line, log);
        fclose(log);
    }
}

static void say(const char *line) {
    out("%s\n", line);
}

static void say_string(JNIEnv *env, const char *name, jstring a, jstring b) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    out("%s(%s%s%s)\n", name, sa ? sa : "null", b ? ", " : "", sb ? sb : "");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
}

static void say_touches(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys) {
    jsize n = (*env)->GetArrayLength(env, ids);
    jint *i = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    char line[4096];
    int used = snprintf(line, sizeof(line), "%s(", name);
    for (jsize k = 0; k < n && used < 4000; k++)
        used += snprintf(line + used, sizeof(line) - used, "%s[%d, %.1f, %.1f]", k ? ", " : "", i[k], x[k], y[k]);
    out("%s)\n", line);
    (*env)->ReleaseIntArrayElements(env, ids, i, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
}

JNIEXPORT void JNICALL RENDERER(nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    out("nativeTouchesBegin(%d, %.1f, %.1f)\n", id, x, y);
}
JNIEXPORT void JNICALL RENDERER(nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    out("nativeTouchesEnd(%d, %.1f, %.1f)\n", id, x, y);
}
JNIEXPORT void JNICALL RENDERER(nativeTouchesMove)(JNIEnv *env, jclass c, jintArray i, jfloatArray x, jfloatArray y) {
    say_touches(env, "nativeTouchesMove", i, x, y);
}
JNIEXPORT void JNICALL RENDERER(nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray i, jfloatArray x, jfloatArray y) {
    say_touches(env, "nativeTouchesCancel", i, x, y);
}
JNIEXPORT jboolean JNICALL RENDERER(nativeKeyDown)(JNIEnv *env, jclass c, jint key) {
    out("nativeKeyDown(%d)\n", key);
    return JNI_TRUE;
}
JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass c) { say("nativeRender()"); }
JNIEXPORT void JNICALL RENDERER(nativeOnPause)(JNIEnv *env, jclass c) { say("nativeOnPause()"); }
JNIEXPORT void JNICALL RENDERER(nativeOnResume)(JNIEnv *env, jclass c) { say("nativeOnResume()"); }
JNIEXPORT void JNICALL RENDERER(nativeFrameSize)(JNIEnv *env, jclass c, jint w, jint h) {
    out("nativeFrameSize(%d, %d)\n", w, h);
}
JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *env, jclass c, jint w, jint h) {
    out("nativeInit(%d, %d)\n", w, h);
}
JNIEXPORT void JNICALL RENDERER(setClickOffSets)(JNIEnv *env, jclass c, jint w, jint h) {
    out("setClickOffSets(%d, %d)\n", w, h);
}
JNIEXPORT void JNICALL RENDERER(setSafeAreaRect)(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h) {
    out("setSafeAreaRect(%d, %d, %d, %d)\n", x, y, w, h);
}
JNIEXPORT void JNICALL RENDERER(nativeInsertText)(JNIEnv *env, jclass c, jstring text) {
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    strncat(content, s, sizeof(content) - strlen(content) - 1);
    (*env)->ReleaseStringUTFChars(env, text, s);
    say_string(env, "nativeInsertText", text, NULL);
}
JNIEXPORT void JNICALL RENDERER(nativeDeleteBackward)(JNIEnv *env, jclass c) {
    size_t n = strlen(content);
    /* drop the last UTF-8 character: its continuation bytes, then its lead byte */
    while (n > 0 && (content[n - 1] & 0xC0) == 0x80) n--;
    if (n > 0) n--;
    content[n] = 0;
    say("nativeDeleteBackward()");
}
JNIEXPORT jstring JNICALL RENDERER(nativeGetContentText)(JNIEnv *env, jclass c) {
    out("nativeGetContentText() -> %s\n", content);
    return (*env)->NewStringUTF(env, content);
}
JNIEXPORT void JNICALL RENDERER(nativePostNotification)(JNIEnv *env, jclass c, jstring msg) {
    say_string(env, "nativePostNotification", msg, NULL);
}
JNIEXPORT void JNICALL RENDERER(nativePostNotificationEx)(JNIEnv *env, jclass c, jstring msg, jstring ext) {
    say_string(env, "nativePostNotificationEx", msg, ext);
}
JNIEXPORT void JNICALL RENDERER(nativeOnScreenExpand)(JNIEnv *env, jclass c, jboolean n, jint e, jint h, jint d) {
    out("nativeOnScreenExpand(%d, %d, %d, %d)\n", n, e, h, d);
}
JNIEXPORT void JNICALL RENDERER(nativeOnScreenExpand2)(JNIEnv *env, jclass c, jboolean n, jint ew, jint eh,
                                                       jint w, jint h, jint d, jint d2) {
    out("nativeOnScreenExpand2(%d, %d, %d, %d, %d, %d, %d)\n", n, ew, eh, w, h, d, d2);
}
JNIEXPORT void JNICALL RENDERER(nativeOnScreenExpandPreset)(JNIEnv *env, jclass c, jboolean n, jint e, jint h, jint d) {
    out("nativeOnScreenExpandPreset(%d, %d, %d, %d)\n", n, e, h, d);
}
JNIEXPORT void JNICALL RENDERER(nativeOnScreenExpandPreset2)(JNIEnv *env, jclass c, jboolean n, jint ew, jint eh,
                                                             jint w, jint h, jint d, jint d2) {
    out("nativeOnScreenExpandPreset2(%d, %d, %d, %d, %d, %d, %d)\n", n, ew, eh, w, h, d, d2);
}
JNIEXPORT void JNICALL RENDERER(nativeGestureScale)(JNIEnv *env, jclass c, jfloat s) {
    out("nativeGestureScale(%.2f)\n", s);
}
JNIEXPORT void JNICALL RENDERER(nativeGestureMove)(JNIEnv *env, jclass c, jfloat x, jfloat y) {
    out("nativeGestureMove(%.1f, %.1f)\n", x, y);
}
JNIEXPORT jfloat JNICALL RENDERER(nativeGetExpandOffsetX)(JNIEnv *env, jclass c) {
    say("nativeGetExpandOffsetX()");
    return 0;
}

JNIEXPORT void JNICALL Java_com_misarel_android_cos_AnimalCos_nativeUploadCallback(JNIEnv *env, jclass c, jstring key,
                                                                                   jint err, jstring msg) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *m = (*env)->GetStringUTFChars(env, msg, NULL);
    out("nativeUploadCallback(%s, %d, %s)\n", k, err, m);
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, msg, m);
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_lib_Cocos2dxLuaJavaBridge_callLuaGlobalFunctionWithString(JNIEnv *env, jclass c,
                                                                                                   jstring name, jstring value) {
    say_string(env, "callLuaGlobalFunctionWithString", name, value);
    return 0;
}
