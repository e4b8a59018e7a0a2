package com.velnenor.cs.ma.fc.core.login;

/** Results of a user registration */
public enum UserRegistrationResult {
    /** the registration works. */
    OK, 
    /** the user name is not unique. */
    NOT_UNIQUE,
    /** the password already used. */
    PWD_ALREADY_USED,
    /** An unrecognized error has occurred. */
    UNRECOGNIZED_ERROR,
    /** Temporary problems occured during the registration. The user can retry */
    RETRY,
    /** Communication error occured. The user need to connect to Internet to retry */
    COMMUNICATION_ERROR,
    /** The user is not qualified to request the operation. */
    DENIED
};
