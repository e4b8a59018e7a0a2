/*
 * Plain stand-in for S1SLEngineWrapper.dll (Windows), the JNI wrapper around the vendor S1
 * SIM-lock engine that interprets the SIM-lock data (SLC download, TA unit 2010) read from a phone
 * and tells whether the phone is activated, SIM-locked, or has its SIM lock intact.
 *
 * The vendor engine is not installed here: this stand-in reads the data as the program's own legacy
 * checks of the same unit do (S1ProtocolImpl.legacyIsActivated, legacyIsSIMLocked,
 * legacyIsFactoryFresh and TASimlockParserImpl): activated while one of its 20 tamper bytes is not
 * zero, SIM-locked while one of the six lock categories after them is set, intact while each
 * attempts byte of the lock algorithm block (from byte 438) holds two equal hex digits. Data too
 * short for the bytes read throws com.velnenor.cs.s1sl.api.S1SLFormatException.
 *
 * Serves: com.velnenor.cs.s1sl.impl.NativeLayerImpl
 * (implements com.velnenor.cs.s1sl.api.NativeLayerInterface).
 */
#include <jni.h>

#define TAMPER_BYTES 20
#define LOCK_CATEGORIES 6
#define SIMLOCK_ALGORITHM 438
#define FIRST_NCK_BYTE 24
#define LAST_NCK_BYTE 69
#define NCK_INCREMENT 9

/* Copies the first pNeeded bytes of the data, or throws where it holds fewer. */
static int readData(JNIEnv *env, jbyteArray pData, jint pLength, jint pNeeded, jbyte *pBytes)
{
    if (pLength < pNeeded || (*env)->GetArrayLength(env, pData) < pNeeded) {
        jclass cls = (*env)->FindClass(env, "com/velnenor/cs/s1sl/api/S1SLFormatException");
        if (cls != NULL) {
            (*env)->ThrowNew(env, cls, "SIM-lock data too short");
        }
        return 0;
    }
    (*env)->GetByteArrayRegion(env, pData, 0, pNeeded, pBytes);
    return 1;
}

/* Whether one of the bytes from pFrom, pCount of them, is not zero. */
static jboolean anySet(const jbyte *pBytes, int pFrom, int pCount)
{
    int i;
    for (i = pFrom; i < pFrom + pCount; i++) {
        if (pBytes[i] != 0) {
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_s1sl_impl_NativeLayerImpl_isActivated
  (JNIEnv *env, jobject self, jbyteArray pSLCDownload, jint pSLCDownloadLen)
{
    jbyte bytes[TAMPER_BYTES];
    return readData(env, pSLCDownload, pSLCDownloadLen, TAMPER_BYTES, bytes) ? anySet(bytes, 0, TAMPER_BYTES)
        : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_s1sl_impl_NativeLayerImpl_isSIMLockIntact
  (JNIEnv *env, jobject self, jbyteArray pSLCDownload, jint pSLCDownloadLen)
{
    jbyte bytes[SIMLOCK_ALGORITHM + LAST_NCK_BYTE + 1];
    int i;
    if (!readData(env, pSLCDownload, pSLCDownloadLen, (jint) sizeof(bytes), bytes)) {
        return JNI_FALSE;
    }
    for (i = SIMLOCK_ALGORITHM + FIRST_NCK_BYTE; i < (int) sizeof(bytes); i += NCK_INCREMENT) {
        if (((bytes[i] >> 4) & 0x0F) != (bytes[i] & 0x0F)) {
            return JNI_FALSE;
        }
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_velnenor_cs_s1sl_impl_NativeLayerImpl_isSIMLocked
  (JNIEnv *env, jobject self, jbyteArray pSLCDownload, jint pSLCDownloadLen)
{
    jbyte bytes[TAMPER_BYTES + LOCK_CATEGORIES];
    return readData(env, pSLCDownload, pSLCDownloadLen, (jint) sizeof(bytes), bytes)
        ? anySet(bytes, TAMPER_BYTES, LOCK_CATEGORIES) : JNI_FALSE;
}
