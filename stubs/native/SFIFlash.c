/*
 * Plain stand-in for SFIFlash.dll (Windows), the JNI wrapper around sfi.dll that connects to a
 * phone by its hardware url and interface element id, reads its info string, streams flash data
 * to it and changes its state.
 *
 * It reports that no device is attached: connect and every stream or state operation return
 * false, and getInfo, which must return data from the phone, throws java.io.IOException.
 * cleanup returns true, since nothing was ever opened that needs closing.
 *
 * Serves: com.velnenor.cs.device.io.sfi.protocol.win32.x86.impl.SFIFlashNativeLayerImpl
 * (implements com.velnenor.cs.device.io.sfi.protocol.api.SFIFlashNative).
 */
#include <jni.h>

static void throwIOException(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_sfi_protocol_win32_x86_impl_SFIFlashNativeLayerImpl_cleanup
  (JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_sfi_protocol_win32_x86_impl_SFIFlashNativeLayerImpl_connect
  (JNIEnv *env, jobject self, jstring hubPort, jint chipType)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_velnenor_cs_device_io_sfi_protocol_win32_x86_impl_SFIFlashNativeLayerImpl_getInfo
  (JNIEnv *env, jobject self, jint queryType)
{
    throwIOException(env, "No SFI device connected");
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_sfi_protocol_win32_x86_impl_SFIFlashNativeLayerImpl_openFlashStream
  (JNIEnv *env, jobject self, jint imageType, jint securityFP)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_sfi_protocol_win32_x86_impl_SFIFlashNativeLayerImpl_writeStream
  (JNIEnv *env, jobject self, jint id, jbyteArray buffer, jint bufferSize)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_sfi_protocol_win32_x86_impl_SFIFlashNativeLayerImpl_closeStream
  (JNIEnv *env, jobject self, jint id)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_sfi_protocol_win32_x86_impl_SFIFlashNativeLayerImpl_changeState
  (JNIEnv *env, jobject self, jint state, jint options)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_sfi_protocol_win32_x86_impl_SFIFlashNativeLayerImpl_disconnect
  (JNIEnv *env, jobject self, jint options)
{
    return JNI_FALSE;
}
