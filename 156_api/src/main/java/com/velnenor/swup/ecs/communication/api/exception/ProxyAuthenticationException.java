/*
 * AuthorizationException for failed proxy authentication; with no reasons constructor its reasons
 * stay empty, so isPasswordExpired returns false.
 */
package com.velnenor.swup.ecs.communication.api.exception;

public class ProxyAuthenticationException extends AuthorizationException {

    private static final long serialVersionUID = 1L;

    public ProxyAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyAuthenticationException(String message) {
        super(message);
    }
}
