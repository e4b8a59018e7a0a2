/*
 * Plain stand-in for USBFlash.dll (Windows), the driver library that opens a USB channel to a
 * phone by its unique device id, writes and reads bytes on it, and runs the DFU requests
 * (switch to DFU, get status, download, clear status, get state, abort) on that channel.
 *
 * It reports that no device is attached: openChannel throws java.io.IOException (USBChannel
 * turns it into a ChannelException), every call that must return data from the device
 * (readBytes, getStatusDFU, getStateDFU) throws java.io.IOException, the other requests return
 * false, and close has nothing to close.
 *
 * Serves: com.velnenor.cs.usbflashnative.impl.USBFlashNativeImpl (implements
 * com.velnenor.cs.usbflashnative.api.USBFlashNative), as called by
 * com.velnenor.cs.usbflashnative.api.USBChannel.
 */
#include <jni.h>

static void throwNoDevice(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, "No USB device connected");
    }
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_openChannel
  (JNIEnv *env, jobject self, jstring uniqueDeviceId, jboolean flag)
{
    throwNoDevice(env);
    return -1;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_close
  (JNIEnv *env, jobject self, jint index)
{
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_writeBytes
  (JNIEnv *env, jobject self, jint index, jbyteArray data, jint timeout)
{
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_readBytes
  (JNIEnv *env, jobject self, jint index, jint timeout)
{
    throwNoDevice(env);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_switchToDFU
  (JNIEnv *env, jobject self, jint index)
{
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_getStatusDFU
  (JNIEnv *env, jobject self, jint index)
{
    throwNoDevice(env);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_downloadDFU
  (JNIEnv *env, jobject self, jint index, jbyteArray data)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_clearStatusDFU
  (JNIEnv *env, jobject self, jint index)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_getStateDFU
  (JNIEnv *env, jobject self, jint index)
{
    throwNoDevice(env);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_usbflashnative_impl_USBFlashNativeImpl_abortDFU
  (JNIEnv *env, jobject self, jint index)
{
    return JNI_FALSE;
}
