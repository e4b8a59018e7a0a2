/*
 * Plain stand-in for UAC.dll (Windows), the library that tells whether the current user holds
 * administrator rights (User Account Control) and sets Windows access rights (ACLs) on a file
 * or folder.
 *
 * It involves no device. It answers for this Linux host: the user has administrator rights
 * exactly when the process runs as root (effective uid 0). Windows ACLs do not exist here, so
 * setPermissions changes nothing and returns false.
 *
 * Serves: com.velnenor.cs.uac.win32.x86.internal.UACNativeImpl
 * (implements com.velnenor.cs.uac.api.UACNative).
 */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_uac_win32_x86_internal_UACNativeImpl_userHasAdminPrivileges
  (JNIEnv *env, jobject self)
{
    return geteuid() == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_uac_win32_x86_internal_UACNativeImpl_setPermissions
  (JNIEnv *env, jobject self, jstring altPath, jboolean allowed, jint permissionType,
   jboolean inherit, jboolean fullControl, jboolean add)
{
    return JNI_FALSE;
}
