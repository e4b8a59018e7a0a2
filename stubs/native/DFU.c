/*
 * Plain stand-in for DFU.dll (Windows), the driver library that queries a device in DFU
 * (device firmware upgrade) mode, found by its unique device id, for its identifiers, transfer
 * packet size, bmAttributes and SEMCIC size.
 *
 * It reports that no such device is attached: every query throws java.io.IOException.
 *
 * Serves: com.velnenor.cs.device.io.dfu.win32.x86.impl.DFUNativeLayerImpl
 * (implements com.velnenor.cs.device.io.dfu.protocol.api.DFUNative).
 */
#include <jni.h>

static void throwNoDevice(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, "No DFU device connected with this id");
    }
}

JNIEXPORT jstring JNICALL Java_com_velnenor_cs_device_io_dfu_win32_x86_impl_DFUNativeLayerImpl_getIdentifiers
  (JNIEnv *env, jobject self, jstring wuUID)
{
    throwNoDevice(env);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_device_io_dfu_win32_x86_impl_DFUNativeLayerImpl_getPacketSize
  (JNIEnv *env, jobject self, jstring wuUID)
{
    throwNoDevice(env);
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_velnenor_cs_device_io_dfu_win32_x86_impl_DFUNativeLayerImpl_getBmAttributes
  (JNIEnv *env, jobject self, jstring wuUID)
{
    throwNoDevice(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_device_io_dfu_win32_x86_impl_DFUNativeLayerImpl_getSemcicSize
  (JNIEnv *env, jobject self, jstring wuUID)
{
    throwNoDevice(env);
    return 0;
}
