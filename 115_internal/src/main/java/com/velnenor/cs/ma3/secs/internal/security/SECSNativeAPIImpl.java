/*
 * Binds the SECSNativeAPI interface to native code. Every operation except the URL getter is a
 * native method, so calls fail with UnsatisfiedLinkError unless the libraries loaded by the
 * activator are present. The only Java state is the server URL, checked once in the constructor.
 * Handle-based calls take an int returned by getHandle. SECSHandleHelper pools those handles,
 * calls setProxy on each newly created one, and calls releaseHandle on those it drops for age.
 */
package com.velnenor.cs.ma3.secs.internal.security;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.secs.SECSNativeAPI;
import com.velnenor.cs.ma3.secs.SECSSignatureException;
import com.velnenor.cs.ma3.secs.SECSUnitData;
import com.velnenor.cs.ma3.secs.internal.data.SECSDataImpl;
import com.velnenor.cs.ma3.secs.internal.utils.SECSErrorCodes;

import java.io.IOException;

/**
 * This class implements native interface to SECS DLLs
 */
public class SECSNativeAPIImpl implements SECSNativeAPI {
  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  /** SECS server URL, as configured in the preferences */
  private String aSECSServerURL;

  /**
   * Constructor for handling native calls
   */
  public SECSNativeAPIImpl(String pSECSServerURL) {
    aSECSServerURL = pSECSServerURL;

    // Only null is rejected here; an empty string passes and is logged like any other URL.
    if (aSECSServerURL == null) {
      String vMessage = "Configured URL is missing";
      aLogger.warn(SECSErrorCodes.EC_E0_001, vMessage);
      throw new RuntimeException("Configured URL is missing.");
    }
    aLogger.info("SECS Server URL is set to: " + aSECSServerURL);
  }

  @Override
  public native String checkServer(boolean pRefreshCache, int pTimeout) throws SECSSignatureException;

  @Override
  public native SECSDataImpl getStepOneData(String pAuthenticationCertificate,
      String pOptions,
      int pHandleId,
      String pLongNonce,
      byte[] pData);

  @Override
  public native SECSDataImpl executeStepThree(byte[] pAuthenticationCertificate, int pHandle,
      String pLongNonce, byte[] pStepOneData);

  @Override
  public native int getHandle(String pURL, String pRootStr);

  /**
   * SECSHandleHelper calls this for pooled handles whose age has reached its time limit, after
   * removing them from the pool.
   */
  @Override
  public native void releaseHandle(int pHandle);

  @Override
  public native SECSUnitData[] s1SimlockSignature(SECSUnitData[] pUnsignedSECSDataList,
      String pSSO,
      int pConfForceOnline,
      String pSSO2,
      byte[] pNmp);

  @Override
  public native SECSDataImpl sakeAuthenticate(byte[] pAuthenticationCertificate, int pHandle,
      String pLongNonce, byte[] pStepOneData);

  /**
   * Receives either "host:port" or "NONE", the two forms that getProxy produces.
   */
  @Override
  /**
   * Sets the proxy, to be called with result from {@link SECSHandleHelper#getProxy(String, java.net.ProxySelector)}
   */
  public native void setProxy(String pProxyStr, int pHandle);

  @Override
  public native SECSDataImpl simlockSignature(
      SECSUnitData[] pUnsignedSECSDataList,
      SECSUnitData[] pModifiedUnsignedSECSDataList,
      String pUnsignedFileInfo,
      int pOptions,
      int pConfForceOnline,
      int pConfDenyOffline,
      String pUnsignedAppInfo,
      byte[] pNmp);

  @Override
  public native boolean isDongleAvailable(boolean pReturnBooleanCheck)  throws IOException;

  @Override
  public native boolean setDonglePin(String pOldPin, String pNewPin) throws IOException;

  @Override
  public native SECSDataImpl getSignedRemoteLock(int pAuthCertId, String pLockingKeycode,
      byte[] pLongNonce, int pHandle,
      String pSSOD, byte[] pDP);

  /**
   * Never null, because the constructor throws when it is given null.
   */
  @Override
  public String getSECSServerURL() {
    return aSECSServerURL;
  }
}
