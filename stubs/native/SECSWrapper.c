/*
 * Plain stand-in for SECSWrapper.dll (Windows), the JNI wrapper around SECS.dll: it checks the
 * activation dongle, opens handles to the SECS server and asks the dongle and server to sign
 * SIM-lock, remote-lock and authentication data.
 *
 * It reports that no dongle is attached: isDongleAvailable and setDonglePin return false,
 * getHandle returns the empty handle 0 (setProxy and releaseHandle then have nothing to do), and
 * checkServer and every signing call throw com.velnenor.cs.ma3.secs.SECSSignatureException,
 * which SECSServiceImpl and SECSSessionImpl turn into a SECSServiceException.
 *
 * Serves: com.velnenor.cs.ma3.secs.internal.security.SECSNativeAPIImpl
 * (implements com.velnenor.cs.ma3.secs.SECSNativeAPI).
 */
#include <jni.h>

static void throwNoDongle(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "com/velnenor/cs/ma3/secs/SECSSignatureException");
    if (cls == NULL) {
        return;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
            "(ILjava/lang/String;Ljava/lang/String;ILjava/lang/String;)V");
    if (init == NULL) {
        return;
    }
    /* internal code 0, message, extended message, Windows error code 0, Windows error string */
    jobject ex = (*env)->NewObject(env, cls, init, (jint) 0,
            (*env)->NewStringUTF(env, "No activation dongle attached"),
            (*env)->NewStringUTF(env, ""), (jint) 0, (*env)->NewStringUTF(env, ""));
    if (ex != NULL) {
        (*env)->Throw(env, (jthrowable) ex);
    }
}

JNIEXPORT jstring JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_checkServer
  (JNIEnv *env, jobject self, jboolean pRefreshCache, jint pTimeout)
{
    throwNoDongle(env);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_getStepOneData
  (JNIEnv *env, jobject self, jstring pAuthenticationCertificate, jstring pOptions, jint pHandleId,
   jstring pLongNonce, jbyteArray pData)
{
    throwNoDongle(env);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_executeStepThree
  (JNIEnv *env, jobject self, jbyteArray pAuthenticationCertificate, jint pHandle, jstring pLongNonce,
   jbyteArray pStepOneData)
{
    throwNoDongle(env);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_getHandle
  (JNIEnv *env, jobject self, jstring pURL, jstring pRootStr)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_releaseHandle
  (JNIEnv *env, jobject self, jint pHandle)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_s1SimlockSignature
  (JNIEnv *env, jobject self, jobjectArray pUnsignedSECSDataList, jstring pSSO, jint pConfForceOnline,
   jstring pSSO2, jbyteArray pNmp)
{
    throwNoDongle(env);
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_sakeAuthenticate
  (JNIEnv *env, jobject self, jbyteArray pAuthenticationCertificate, jint pHandle, jstring pLongNonce,
   jbyteArray pStepOneData)
{
    throwNoDongle(env);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_setProxy
  (JNIEnv *env, jobject self, jstring pProxyStr, jint pHandle)
{
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_simlockSignature
  (JNIEnv *env, jobject self, jobjectArray pUnsignedSECSDataList, jobjectArray pModifiedUnsignedSECSDataList,
   jstring pUnsignedFileInfo, jint pOptions, jint pConfForceOnline, jint pConfDenyOffline,
   jstring pUnsignedAppInfo, jbyteArray pNmp)
{
    throwNoDongle(env);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_isDongleAvailable
  (JNIEnv *env, jobject self, jboolean pReturnBooleanCheck)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_setDonglePin
  (JNIEnv *env, jobject self, jstring pOldPin, jstring pNewPin)
{
    return JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_getSignedRemoteLock
  (JNIEnv *env, jobject self, jint pAuthCertId, jstring pLockingKeycode, jbyteArray pLongNonce, jint pHandle,
   jstring pSSOD, jbyteArray pDP)
{
    throwNoDongle(env);
    return NULL;
}
