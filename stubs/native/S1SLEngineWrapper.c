/*
 * Plain stand-in for S1SLEngineWrapper.dll (Windows), the JNI wrapper around the vendor S1
 * SIM-lock engine that interprets the SIM-lock data (SLC download) read from a phone and tells
 * whether the phone is activated, SIM-locked, or has its SIM lock intact.
 *
 * The vendor engine is not installed here, so this stand-in cannot interpret the data: every
 * call throws com.velnenor.cs.s1sl.api.S1SLFormatException instead of guessing an answer.
 *
 * Serves: com.velnenor.cs.s1sl.impl.NativeLayerImpl
 * (implements com.velnenor.cs.s1sl.api.NativeLayerInterface).
 */
#include <jni.h>

static void throwNoEngine(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "com/velnenor/cs/s1sl/api/S1SLFormatException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, "S1 SIM-lock engine not installed, cannot interpret the data");
    }
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_s1sl_impl_NativeLayerImpl_isActivated
  (JNIEnv *env, jobject self, jbyteArray pSLCDownload, jint pSLCDownloadLen)
{
    throwNoEngine(env);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_s1sl_impl_NativeLayerImpl_isSIMLockIntact
  (JNIEnv *env, jobject self, jbyteArray pSLCDownload, jint pSLCDownloadLen)
{
    throwNoEngine(env);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_s1sl_impl_NativeLayerImpl_isSIMLocked
  (JNIEnv *env, jobject self, jbyteArray pSLCDownload, jint pSLCDownloadLen)
{
    throwNoEngine(env);
    return JNI_FALSE;
}
