/* Stand-in for the native face-warp renderer (libnative-lib): a renderer is not rebuilt here,
 * so MainActivity's native methods link and do nothing. The README names it. */
#include <jni.h>

JNIEXPORT void JNICALL Java_by_melnefen_wace_MainActivity_CreateObjectNative(JNIEnv *env, jclass cls,
        jobject assetManager, jstring pathTo) {}

JNIEXPORT void JNICALL Java_by_melnefen_wace_MainActivity_onDrawFrame(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_by_melnefen_wace_MainActivity_onSurfaceCreated(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_by_melnefen_wace_MainActivity_onSurfaceChanged(JNIEnv *env, jclass cls,
        jint width, jint height) {}

JNIEXPORT void JNICALL Java_by_melnefen_wace_MainActivity_onFrame(JNIEnv *env, jclass cls,
        jlong matAddrRgba) {}

JNIEXPORT void JNICALL Java_by_melnefen_wace_MainActivity_SetFilterId(JNIEnv *env, jclass cls,
        jint filterId) {}

JNIEXPORT void JNICALL Java_by_melnefen_wace_MainActivity_SetCameraIndex(JNIEnv *env, jclass cls,
        jint index) {}
