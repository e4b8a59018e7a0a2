/*
 * Maps a server error message to a registration result through substring checks. A null message
 * means success, and a message with no known marker falls back to UNRECOGNIZED_ERROR.
 */
package com.velnenor.cs.ma.fc.core.adapter.login;

import com.velnenor.cs.ma.fc.core.login.UserRegistrationResult;

/**
 * This class is used to translate an error message to a {@link UserRegistrationResult}
 */
class RegistrationResultTranslator {

  static UserRegistrationResult getRegistrationResult(final String pErrorMessage) {
    if (pErrorMessage == null) {
      return UserRegistrationResult.OK;
    }
    // Checks run in this order and are case-sensitive. A message containing both "NOT UNIQUE" and
    // "RETRY" gives NOT_UNIQUE, and "retry" in lower case gives UNRECOGNIZED_ERROR.
    if (pErrorMessage.indexOf("NOT UNIQUE") > -1) {
      return UserRegistrationResult.NOT_UNIQUE;
    }
    if (pErrorMessage.indexOf("PASSWORD_ALREADY_USED") > -1 || pErrorMessage
        .indexOf("Password entered has recently been in use.") > -1) {
      return UserRegistrationResult.PWD_ALREADY_USED;
    }
    if (pErrorMessage.indexOf("UNRECOGNIZED ERROR") > -1) {
      return UserRegistrationResult.UNRECOGNIZED_ERROR;
    }
    if (pErrorMessage.indexOf("RETRY") > -1) {
      return UserRegistrationResult.RETRY;
    }
    return UserRegistrationResult.UNRECOGNIZED_ERROR;
  }

  private RegistrationResultTranslator() {

  }

}
