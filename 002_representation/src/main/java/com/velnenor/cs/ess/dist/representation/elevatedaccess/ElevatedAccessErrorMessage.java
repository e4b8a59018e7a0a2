/*
 * Names the failure reasons for elevated access: key registration, owner, activity or client,
 * token expiry or validity, and OTP checks.
 */
package com.velnenor.cs.ess.dist.representation.elevatedaccess;

public enum ElevatedAccessErrorMessage {
    SECURITY_KEY_NOT_REGISTERED,
    SECURITY_KEY_INCORRECT_USER,
    SECURITY_KEY_INACTIVE,
    SECURITY_KEY_ACTIVE_ON_OTHER_CLIENT,
    SECURITY_TOKEN_HAS_EXPIRED,
    SECURITY_TOKEN_INVALID,
    SECURITY_KEY_OTP_VERIFICATION_FAILURE
}
