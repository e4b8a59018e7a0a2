package com.velnenor.cs.ma.fc.core.login;

import java.io.IOException;

/**
 * This is thrown when there is not possible to update credential for some reason
 */
public class CredentialUpdateException extends LoginFailedException {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    public CredentialUpdateException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
    
    /**
     * @return true if the cause is an IOException or false otherwise.
     */
    public boolean hasIOException() {
        // Only the direct cause is checked; an IOException nested deeper in the chain gives false.
        if (getCause() == null || !IOException.class.isInstance(getCause())) {
            return false;
        }
        return true;
    }
}
