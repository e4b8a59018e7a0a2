package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ess.dist.representation.secs.ProdModeType;
import com.velnenor.cs.ess.dist.representation.secs.SakeAuthenticateResponse;
import com.velnenor.cs.ess.dist.representation.secs.SecsUnit;
import com.velnenor.cs.ess.dist.representation.secs.SignedRemoteUnlockResponse;
import com.velnenor.cs.ess.dist.representation.secs.SimlockSignatureResponse;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

/**
 * Every call declares a checked Exception, and getServiceResultType maps such an exception to a
 * ServiceResultType.
 */
public interface IYubiKeyService {

  /**
   * Calls the MA server to request a sign of the challenge.
   * @param pSessionId Needed for the call.
   * @param pChallenge Challenge to sign.
   * @return Result, a response();
   * @throws Exception if something goes wrong.
   */
  SakeAuthenticateResponse sakeAuthenticate(String pSessionId, byte[] pChallenge) throws Exception;

  /**
   *  Calls the MA Server to perform a remote simlock signing of one or more units.
   */
  SimlockSignatureResponse simlockSignature(String pImei, SecsUnit[] pUnits) throws Exception;

  /**
   * Requests a signed remote unlock for the unit with the given IMEI, in the given production
   * mode, over the given challenge.
   */
  SignedRemoteUnlockResponse signedRemoteUnlock(
          String pImei, ProdModeType pProdMode, byte[] pChallenge) throws Exception;



  /**
   * Creates a new YubiKey Token. It is created from the length of the expiration period, and from a JWT token.
   * @param pJwtToken JWT token from the SECS Server. This token will give us some extra properties, as the expiration time.
   * @param pExpirationPeriodInMilliSeconds Token expiration time.
   * @return the newly created token.
   */
  IYubiKeyToken createNewToken(String pJwtToken, long pExpirationPeriodInMilliSeconds);
  /**
   * Gives a token with no JWT, so callers can hold a token object before signing in.
   */
  IYubiKeyToken createEmptyToken();

  /**
   * Converts an exception thrown by one of the calls above into a result type, for example to pass
   * to IYubiKeyToken.setInvalid.
   */
  ServiceResultType getServiceResultType(Exception pExpr);
}
