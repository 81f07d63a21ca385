/*
 * Stand-in for libdoe2, the game built with the engine, which DOE2Lib loads. It exports the five
 * JNI functions that the renderer calls, and each does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_doe2_android_DOE2Lib_init(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_doe2_android_DOE2Lib_reshape(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_doe2_android_DOE2Lib_control(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_doe2_android_DOE2Lib_update(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_doe2_android_DOE2Lib_draw(JNIEnv *env, jclass cls) {}
