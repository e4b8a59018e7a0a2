package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.util.Date;

/**
 * A token is valid only while its JWT is usable, and setInvalid makes it invalid for good.
 */
public interface IYubiKeyToken {

  /**
   * Returns if the token is valid.
   * @return true id valid, false otherwise.
   */
  boolean isValid();

  /**
   * Returns the JWT token.
   * @return JWT token.
   */
  String getJwtToken();

  /**
   * Called when failing to use the jwt token and permanently invalidates token.
   * @param pServiceResultType
   */
  void setInvalid(ServiceResultType pServiceResultType);

  /**
   * Updates the token state from the given issue date and returns a flag about the outcome.
   */
  boolean updateStatus(Date pIssued);

  /**
   * @return The key of the image depending on which tool tip is used.
   */
  String getImageKey(boolean pDarkColor);

  /**
   * @return True if has a token.
   */
  boolean hasToken();

  /**
   * @return text of tooltip for button.
   */
  String getToolTipText();

  /**
   * @return The date of the current issued date.
   */
  Date getCurrentIssuedDate();


  /**
   * Returns the flag for skip auto running YubiKey or not
   * @return The flag if we should auto run YubiKey.
   */
  boolean getSkipAutoRun();

  /**
   * Call this when we for example refresh a page and we should run YubiKey automatically.
   */
  void setSkipAutoRun();
}
