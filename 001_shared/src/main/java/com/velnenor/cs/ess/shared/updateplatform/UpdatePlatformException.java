/*
 * Unchecked exception used by UpdatePlatform, for example when identifiers match more than one
 * security state or hardware setup.
 */
package com.velnenor.cs.ess.shared.updateplatform;

public class UpdatePlatformException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UpdatePlatformException(String pMessage) {
        super(pMessage);
    }

    public UpdatePlatformException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
