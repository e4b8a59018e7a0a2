/*
 * Plain stand-in for DeviceManager.dll (Windows), the library that reads the Windows device
 * database (SetupAPI): it lists and counts device instances, fills in the info of one instance,
 * waits for pending driver installs, and tells whether the OS is 64-bit.
 *
 * It reports that no device is attached and nothing is installed: the instance list is empty,
 * the count is 0, the info collection is left unchanged (as for an unknown instance id), and no
 * driver install is pending (WAIT_NO_EVENTS_PENDING). is64BitOS answers for this host from the
 * machine name that uname() reports.
 *
 * Serves: com.velnenor.cs.devicemanager.win32.x86.internal.DeviceManagerNativeImpl
 * (implements com.velnenor.cs.devicemanager.api.DeviceManagerNative).
 */
#include <jni.h>
#include <string.h>
#include <sys/utsname.h>

/* DeviceManagerNative.WAIT_NO_EVENTS_PENDING */
#define WAIT_NO_EVENTS_PENDING 1

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_devicemanager_win32_x86_internal_DeviceManagerNativeImpl_is64BitOS
  (JNIEnv *env, jobject self)
{
    struct utsname name;
    if (uname(&name) != 0) {
        return JNI_FALSE;
    }
    return strstr(name.machine, "64") != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_velnenor_cs_devicemanager_win32_x86_internal_DeviceManagerNativeImpl_getUniqueDeviceInstanceIds
  (JNIEnv *env, jobject self, jint aDevType, jint aDevState)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    if (cls == NULL) {
        return NULL;
    }
    return (*env)->NewObjectArray(env, 0, cls, NULL);
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_devicemanager_win32_x86_internal_DeviceManagerNativeImpl_countDeviceInstances
  (JNIEnv *env, jobject self, jobjectArray aDeviceConditions, jint aDevType, jint aDevState)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_devicemanager_win32_x86_internal_DeviceManagerNativeImpl_getDeviceInstanceInfo
  (JNIEnv *env, jobject self, jstring aDeviceInstanceID, jint aDevState, jobject aDeviceInfo)
{
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_devicemanager_win32_x86_internal_DeviceManagerNativeImpl_waitNoPendingInstallEvents
  (JNIEnv *env, jobject self, jlong timeoutInMs)
{
    return WAIT_NO_EVENTS_PENDING;
}
