/*
 * Plain stand-in for QLibWrapper.dll (Windows), the JNI wrapper around the vendor QLib library
 * that opens a DIAG connection to a phone on a COM port, reads and writes its NV items (by id or
 * EFS file name), sends raw DIAG commands and delivers asynchronous DIAG callbacks.
 *
 * It reports that no phone is attached: open returns the empty handle 0, isPhoneConnected
 * returns false, and every call that needs the phone throws
 * com.velnenor.cs.device.io.diag.DiagException with the QLib result code
 * FAILED_TO_CONNECT_TO_MOBILE. close, the callback handler and the callback subscriptions have
 * nothing to act on: nothing is registered and nothing ever calls back.
 *
 * Serves: com.velnenor.cs.device.io.diag.protocol.win32.x86.impl.DiagNativeImpl
 * (implements com.velnenor.cs.device.io.diag.protocol.api.DiagNative).
 */
#include <jni.h>

/* DiagConstants.QLIB_RESULT_CODES.FAILED_TO_CONNECT_TO_MOBILE.ordinal() */
#define FAILED_TO_CONNECT_TO_MOBILE 16

static void throwNoPhone(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "com/velnenor/cs/device/io/diag/DiagException");
    if (cls == NULL) {
        return;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    jmethodID setCode = (*env)->GetMethodID(env, cls, "setResultCode", "(I)V");
    if (init == NULL || setCode == NULL) {
        return;
    }
    jobject ex = (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, "No phone connected"));
    if (ex == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, ex, setCode, (jint) FAILED_TO_CONNECT_TO_MOBILE);
    (*env)->Throw(env, (jthrowable) ex);
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_open
  (JNIEnv *env, jobject self, jint aDevicePort1Based)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_setSPC
  (JNIEnv *env, jobject self, jint aTransId, jstring aSPC)
{
    throwNoPhone(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_loadDefinitionFile
  (JNIEnv *env, jobject self, jint aPortId, jstring aDLFile)
{
    throwNoPhone(env);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_readNVItemsFromDevice
  (JNIEnv *env, jobject self, jint aPortId)
{
    throwNoPhone(env);
    return 0;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_close
  (JNIEnv *env, jobject self, jint aTransId)
{
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_getNVItem
  (JNIEnv *env, jobject self, jint aTransId, jint aNVItemId)
{
    throwNoPhone(env);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_setNVItem
  (JNIEnv *env, jobject self, jint aTransId, jint aNVItemId, jbyteArray aValue)
{
    throwNoPhone(env);
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_writeNVDataToDevice
  (JNIEnv *env, jobject self, jint aTransId)
{
    throwNoPhone(env);
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_isPhoneConnected
  (JNIEnv *env, jobject self, jint aTransId)
{
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_sendRawCommand
  (JNIEnv *env, jobject self, jint aTransId, jbyteArray aCommandBytes)
{
    throwNoPhone(env);
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_getNVItemByEfsFileName
  (JNIEnv *env, jobject self, jint aPortId, jstring aEfsFileName)
{
    throwNoPhone(env);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_setNVItemByEfsFileName
  (JNIEnv *env, jobject self, jint aPortId, jstring aEfsFileName, jbyteArray aItemBytes)
{
    throwNoPhone(env);
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_setCallbackHandler
  (JNIEnv *env, jobject self, jobject aCallbackHandler)
{
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_registerCallbackSubscription
  (JNIEnv *env, jobject self, jint aTransId)
{
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_device_io_diag_protocol_win32_x86_impl_DiagNativeImpl_unregisterCallbackSubscription
  (JNIEnv *env, jobject self, jint aTransId)
{
}
