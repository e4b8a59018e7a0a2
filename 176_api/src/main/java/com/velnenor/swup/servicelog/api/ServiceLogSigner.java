package com.velnenor.swup.servicelog.api;

import java.security.Signature;
import java.security.SignatureException;

/**
 * The ServiceLogSigner writes the service log base64 signature to the
 * service log. <br>
 * The developer have the option of using his own implementation of
 * the <code>Signature</code> interface, or use the standard implementation.
 * 
 * @see ServiceLog
 * @see Signature
 */
public interface ServiceLogSigner {
    
    /**
     * Writes the base64 to the service log.
     * 
     * @param serviceLog the service log to sign
     * @param signature the signature to use
     * @throws SignatureException if a signature exception occurs
     */
    void sign(ServiceLog serviceLog, Signature signature) 
            throws SignatureException;
}
