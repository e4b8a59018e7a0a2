/*
 * Plain stand-in for MemStickFlash.dll (Windows), the driver library that lists the inserted
 * removable disks (Memory Stick cards) and opens, reads, writes and closes such a disk raw.
 *
 * It reports that no memory stick is inserted: the disk list is empty, open and readBuffer throw
 * java.io.IOException, and sendData and close return false.
 *
 * Serves: com.velnenor.cs.memstick.win32.x86.impl.NativeLayerImpl
 * (implements com.velnenor.cs.memstick.api.MemstickNative).
 */
#include <jni.h>

static void throwIOException(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, msg);
    }
}

JNIEXPORT jobjectArray JNICALL Java_com_velnenor_cs_memstick_win32_x86_impl_NativeLayerImpl_getInsertedRemovebleDiskList
  (JNIEnv *env, jobject self)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL) {
        return NULL;
    }
    return (*env)->NewObjectArray(env, 0, cls, NULL);
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_memstick_win32_x86_impl_NativeLayerImpl_open
  (JNIEnv *env, jobject self, jstring disk)
{
    throwIOException(env, "No memory stick inserted");
}

JNIEXPORT jbyteArray JNICALL Java_com_velnenor_cs_memstick_win32_x86_impl_NativeLayerImpl_readBuffer
  (JNIEnv *env, jobject self, jstring disk, jint count, jint timeout)
{
    throwIOException(env, "No memory stick inserted");
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_memstick_win32_x86_impl_NativeLayerImpl_sendData
  (JNIEnv *env, jobject self, jstring disk, jbyteArray buffer, jlong address)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_memstick_win32_x86_impl_NativeLayerImpl_close
  (JNIEnv *env, jobject self, jstring disk)
{
    return JNI_FALSE;
}
