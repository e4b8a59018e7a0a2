/*
 * Plain stand-in for osds.dll (Windows), the OS device service library that enumerates the USB
 * devices attached to the host (with their parent and child nodes), finds the USB location of a
 * device by its unique id, and calls back into Java when a device is added or removed.
 *
 * It reports that no device is attached: the device lists are empty, a USB location is never
 * found (null, which the callers treat as "no location"), and the callback interface is accepted
 * but never stored or called.
 *
 * Serves: com.velnenor.cs.osdeviceservice.impl.NativeLayerImpl (bundle 123, implements
 * com.velnenor.cs.osdeviceservice.api.NativeLayerInterface) and
 * com.velnenor.cs.osdeviceservice.win32.x86.NativeLayerImpl (bundle 124, implements
 * com.velnenor.cs.osdeviceservice.win32.x86.NativeLayerInterface).
 */
#include <jni.h>

static jobject emptyList(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    if (cls == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (init == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, cls, init);
}

/* com.velnenor.cs.osdeviceservice.impl.NativeLayerImpl */

JNIEXPORT void JNICALL Java_com_velnenor_cs_osdeviceservice_impl_NativeLayerImpl_setCallbackInterface
  (JNIEnv *env, jobject self, jobject pCallbackInterface)
{
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_impl_NativeLayerImpl_getDeviceNodeForConnectedDevices
  (JNIEnv *env, jobject self)
{
    return emptyList(env);
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_impl_NativeLayerImpl_getUSBLocationForUniqueDeviceId
  (JNIEnv *env, jobject self, jstring pUniqueDeviceId)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_impl_NativeLayerImpl_getUSBCompanionLocation
  (JNIEnv *env, jobject self, jstring pUniqueDeviceId, jlong pComponentType)
{
    return NULL;
}

/* com.velnenor.cs.osdeviceservice.win32.x86.NativeLayerImpl */

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_win32_x86_NativeLayerImpl_getDeviceNodeForConnectedDevices
  (JNIEnv *env, jobject self)
{
    return emptyList(env);
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_osdeviceservice_win32_x86_NativeLayerImpl_setCallbackInterface
  (JNIEnv *env, jobject self, jobject callback)
{
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_win32_x86_NativeLayerImpl_getUSBLocationForUniqueDeviceId
  (JNIEnv *env, jobject self, jstring deviceInstanceId)
{
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_osdeviceservice_win32_x86_NativeLayerImpl_getDeviceNodeForConnectedChildDevices
  (JNIEnv *env, jobject self, jstring parentDeviceInstanceId)
{
    return emptyList(env);
}
