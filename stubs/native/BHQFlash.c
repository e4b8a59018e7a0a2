/*
 * Plain stand-in for BHQFlash.dll (Windows), the JNI wrapper around BHQ.dll that connects to a
 * BHQ phone on a COM port, reads its info string, NV items and DRM status, streams flash and
 * simlock data to it and changes its state.
 *
 * It reports that no device is attached: connect and every stream or state operation return
 * false, and every call that must return data from the phone throws java.io.IOException.
 * cleanup returns true, since nothing was ever loaded that needs closing.
 *
 * Serves: com.velnenor.cs.device.io.bhq.protocol.utils.BHQFlashNativeLayer
 * (used through BHQFlashService).
 */
#include <jni.h>

static void throwIOException(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

#define NO_DEVICE "No BHQ device connected on this com port"

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_cleanup
  (JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_connect
  (JNIEnv *env, jobject self, jlong comPortId)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_getInfo
  (JNIEnv *env, jobject self, jlong comPortId)
{
    throwIOException(env, NO_DEVICE);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_openFlashStream
  (JNIEnv *env, jobject self, jlong comPortId)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_openSimlockStream
  (JNIEnv *env, jobject self, jlong comPortId, jbyteArray recoveryKey, jint recoveryKeySize)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_writeStream
  (JNIEnv *env, jobject self, jlong comPortId, jbyteArray data, jint dataSize)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_closeStream
  (JNIEnv *env, jobject self, jlong comPortId)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_changeState
  (JNIEnv *env, jobject self, jlong comPortId, jint state)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_setNVItemData
  (JNIEnv *env, jobject self, jlong comPortId, jint itemId, jbyteArray data)
{
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_getNVItemData
  (JNIEnv *env, jobject self, jlong comPortId, jint itemId)
{
    throwIOException(env, NO_DEVICE);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_disconnect
  (JNIEnv *env, jobject self, jlong comPortId)
{
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_device_io_bhq_protocol_utils_BHQFlashNativeLayer_getDRMStatus
  (JNIEnv *env, jobject self, jlong comPortId)
{
    throwIOException(env, NO_DEVICE);
    return NULL;
}
