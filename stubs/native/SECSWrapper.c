/*
 * Plain stand-in for SECSWrapper.dll (Windows), the JNI wrapper around SECS.dll: it checks the
 * activation dongle, opens handles to the SECS server and asks the dongle and server to sign
 * SIM-lock, remote-lock and authentication data.
 *
 * It stands in for the activation dongle and the SECS server together: a stand-in dongle is
 * attached from the start (isDongleAvailable gives true, checkServer its certificate id), getHandle
 * gives a new handle (setProxy and releaseHandle have nothing to do), and the signing calls that
 * the activation, theft protection unlock and multiple lock reset services make sign what they are
 * given with the stand-in secret below: HMAC-SHA256 (Java's javax.crypto.Mac) over the parts, each
 * preceded by its length in two bytes, as the ESS stand-in signs.
 *   s1SimlockSignature  the units given, the TA_SIMLOCK_DATA sealed (its first 20 bytes, which the
 *                       SIM lock's tampering zeroes, become the first 20 of the signature over the
 *                       device id and its other bytes) and TA_APPLICATION_BUFFER_DATA_ARRAY[3] the
 *                       signature over the device id, the transaction id and the units
 *   getSignedRemoteLock the signature over the lock state, the device id, the data and the
 *                       transaction id
 *   sakeAuthenticate    the signature over the hello, which the stand-in FxTool phone checks
 * A signing call without a transaction id (the ticket of the ESS server) throws
 * com.velnenor.cs.ma3.secs.SECSSignatureException, as do the calls that no such service makes
 * (getStepOneData, executeStepThree, simlockSignature); setDonglePin gives false.
 *
 * Serves: com.velnenor.cs.ma3.secs.internal.security.SECSNativeAPIImpl
 * (implements com.velnenor.cs.ma3.secs.SECSNativeAPI).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* The stand-in dongle's key (also in stubs/fxtool/FxToolPhone.java) and certificate id. */
#define SECRET "stand-in SECS secret"
#define AUTH_CERT_ID "SECS-STANDIN-0001"
#define SEAL_SIZE 20

static jint aLastHandle;

static void throwSECS(JNIEnv *env, const char *message)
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
    jobject ex = (*env)->NewObject(env, cls, init, (jint) 0, (*env)->NewStringUTF(env, message),
            (*env)->NewStringUTF(env, ""), (jint) 0, (*env)->NewStringUTF(env, ""));
    if (ex != NULL) {
        (*env)->Throw(env, (jthrowable) ex);
    }
}

static jbyteArray toBytes(JNIEnv *env, const void *data, jsize length)
{
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    if (bytes != NULL) {
        (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) data);
    }
    return bytes;
}

/* A javax.crypto.Mac HmacSHA256 with the stand-in secret, or NULL with an exception pending. */
static jobject newMac(JNIEnv *env)
{
    jclass macClass = (*env)->FindClass(env, "javax/crypto/Mac");
    jclass keyClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (macClass == NULL || keyClass == NULL) {
        return NULL;
    }
    jstring algorithm = (*env)->NewStringUTF(env, "HmacSHA256");
    jobject mac = (*env)->CallStaticObjectMethod(env, macClass, (*env)->GetStaticMethodID(env, macClass,
            "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Mac;"), algorithm);
    if (mac == NULL) {
        return NULL;
    }
    jobject key = (*env)->NewObject(env, keyClass, (*env)->GetMethodID(env, keyClass, "<init>",
            "([BLjava/lang/String;)V"), toBytes(env, SECRET, strlen(SECRET)), algorithm);
    if (key == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, mac, (*env)->GetMethodID(env, macClass, "init", "(Ljava/security/Key;)V"), key);
    return (*env)->ExceptionCheck(env) ? NULL : mac;
}

/* Adds a part to the signed data: its length in two bytes, then its bytes (from offset). */
static void addPart(JNIEnv *env, jobject mac, jbyteArray part, jsize offset)
{
    jclass macClass = (*env)->GetObjectClass(env, mac);
    jmethodID update = (*env)->GetMethodID(env, macClass, "update", "([BII)V");
    jsize length = part == NULL ? 0 : (*env)->GetArrayLength(env, part) - offset;
    unsigned char prefix[2] = { (unsigned char) (length >> 8), (unsigned char) length };
    (*env)->CallVoidMethod(env, mac, update, toBytes(env, prefix, 2), 0, 2);
    if (length > 0) {
        (*env)->CallVoidMethod(env, mac, update, part, offset, length);
    }
}

static void addText(JNIEnv *env, jobject mac, jstring text)
{
    const char *chars = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
    addPart(env, mac, chars == NULL ? NULL : toBytes(env, chars, strlen(chars)), 0);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
}

static jbyteArray signature(JNIEnv *env, jobject mac)
{
    jclass macClass = (*env)->GetObjectClass(env, mac);
    return (jbyteArray) (*env)->CallObjectMethod(env, mac, (*env)->GetMethodID(env, macClass, "doFinal", "()[B"));
}

/* A Mac for a signing call of that transaction, or NULL with an exception pending. */
static jobject startSigning(JNIEnv *env, jstring transactionId)
{
    if (transactionId == NULL) {
        throwSECS(env, "The signing call holds no SECS transaction id");
        return NULL;
    }
    return newMac(env);
}

/* A SECSDataImpl of the certificate id and the bytes. */
static jobject newData(JNIEnv *env, jbyteArray data)
{
    jclass cls = (*env)->FindClass(env, "com/velnenor/cs/ma3/secs/internal/data/SECSDataImpl");
    if (cls == NULL || data == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;[B)V"),
            (*env)->NewStringUTF(env, AUTH_CERT_ID), data);
}

JNIEXPORT jstring JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_checkServer
  (JNIEnv *env, jobject self, jboolean pRefreshCache, jint pTimeout)
{
    return (*env)->NewStringUTF(env, AUTH_CERT_ID);
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_getStepOneData
  (JNIEnv *env, jobject self, jstring pAuthenticationCertificate, jstring pOptions, jint pHandleId,
   jstring pLongNonce, jbyteArray pData)
{
    throwSECS(env, "Not called by the activation dongle's services");
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_executeStepThree
  (JNIEnv *env, jobject self, jbyteArray pAuthenticationCertificate, jint pHandle, jstring pLongNonce,
   jbyteArray pStepOneData)
{
    throwSECS(env, "Not called by the activation dongle's services");
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_getHandle
  (JNIEnv *env, jobject self, jstring pURL, jstring pRootStr)
{
    return ++aLastHandle;
}

JNIEXPORT void JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_releaseHandle
  (JNIEnv *env, jobject self, jint pHandle)
{
}

JNIEXPORT jobjectArray JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_s1SimlockSignature
  (JNIEnv *env, jobject self, jobjectArray pUnsignedSECSDataList, jstring pSSO, jint pConfForceOnline,
   jstring pSSO2, jbyteArray pNmp)
{
    jobject mac = startSigning(env, pSSO2);
    jclass cls = (*env)->FindClass(env, "com/velnenor/cs/ma3/secs/SECSUnitData");
    if (mac == NULL || cls == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;[B)V");
    jmethodID getName = (*env)->GetMethodID(env, cls, "getUnitName", "()Ljava/lang/String;");
    jmethodID getData = (*env)->GetMethodID(env, cls, "getUnitData", "()[B");
    jsize count = (*env)->GetArrayLength(env, pUnsignedSECSDataList);
    jobjectArray units = (*env)->NewObjectArray(env, count, cls, NULL);
    jsize signatureIndex = -1;
    addText(env, mac, pSSO);
    addText(env, mac, pSSO2);
    for (jsize i = 0; i < count && units != NULL; i++) {
        jobject unit = (*env)->GetObjectArrayElement(env, pUnsignedSECSDataList, i);
        jstring name = (jstring) (*env)->CallObjectMethod(env, unit, getName);
        jbyteArray data = (jbyteArray) (*env)->CallObjectMethod(env, unit, getData);
        const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
        int simlock = strcmp(chars, "TA_SIMLOCK_DATA") == 0;
        if (strcmp(chars, "TA_APPLICATION_BUFFER_DATA_ARRAY[3]") == 0) {
            signatureIndex = i;
        }
        (*env)->ReleaseStringUTFChars(env, name, chars);
        if (simlock && data != NULL && (*env)->GetArrayLength(env, data) >= SEAL_SIZE) {
            jobject seal = newMac(env);
            jsize length = (*env)->GetArrayLength(env, data);
            jbyte *bytes = malloc(length);
            addText(env, seal, pSSO);
            addPart(env, seal, data, SEAL_SIZE);
            (*env)->GetByteArrayRegion(env, data, 0, length, bytes);
            (*env)->GetByteArrayRegion(env, signature(env, seal), 0, SEAL_SIZE, bytes);
            data = toBytes(env, bytes, length);
            free(bytes);
            unit = (*env)->NewObject(env, cls, init, name, data);
        }
        addText(env, mac, name);
        addPart(env, mac, data, 0);
        (*env)->SetObjectArrayElement(env, units, i, unit);
    }
    if (signatureIndex < 0) {
        throwSECS(env, "The units hold no TA_APPLICATION_BUFFER_DATA_ARRAY[3] for the signature");
        return NULL;
    }
    (*env)->SetObjectArrayElement(env, units, signatureIndex, (*env)->NewObject(env, cls, init,
            (*env)->NewStringUTF(env, "TA_APPLICATION_BUFFER_DATA_ARRAY[3]"), signature(env, mac)));
    return units;
}

JNIEXPORT jobject JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_sakeAuthenticate
  (JNIEnv *env, jobject self, jbyteArray pAuthenticationCertificate, jint pHandle, jstring pLongNonce,
   jbyteArray pStepOneData)
{
    jobject mac = startSigning(env, pLongNonce);
    if (mac == NULL) {
        return NULL;
    }
    addPart(env, mac, pAuthenticationCertificate, 0);
    return newData(env, signature(env, mac));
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
    throwSECS(env, "Not called by the activation dongle's services");
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_ma3_secs_internal_security_SECSNativeAPIImpl_isDongleAvailable
  (JNIEnv *env, jobject self, jboolean pReturnBooleanCheck)
{
    return JNI_TRUE;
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
    jobject mac = startSigning(env, pSSOD);
    if (mac == NULL) {
        return NULL;
    }
    unsigned char state = (unsigned char) pAuthCertId;
    addPart(env, mac, toBytes(env, &state, 1), 0);
    addText(env, mac, pLockingKeycode);
    addPart(env, mac, pLongNonce, 0);
    addText(env, mac, pSSOD);
    return newData(env, signature(env, mac));
}
