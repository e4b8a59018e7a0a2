package com.velnenor.swup.communication.manager.internal;

import com.sonyericsson.cs.logging.ErrorCode;

/**
 * Codes passed to the logger to tag failures. The names are referenced from elsewhere, so renaming
 * or reordering them changes what appears in the logs.
 */
public enum CommunicationManagerErrorCodes implements ErrorCode {
  
  /** EssFacadeProvider service is not available. */
  EC_BC_007,
  /**
   * Authorization failure when retrieving ticket.
   */
  EC_BC_008,
  /**
   * Server error when retrieving ticket.
   */
  EC_BC_009,
  /**
   * Unknown error when retrieving ticket.
   */
  EC_BC_010,
  /**
   * Error when interrupting thread.
   */
  EC_BC_011,
  /**
   * Permission special: AccessToPreReleaseToken is missing. Needed for security state = 800
   */
  EC_BC_012
}
