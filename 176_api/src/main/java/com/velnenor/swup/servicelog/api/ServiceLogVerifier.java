package com.velnenor.swup.servicelog.api;

import java.security.SignatureException;

/**
 * The <code>ServiceLogVerifier</code> verifies the service log base64 signature in the
 * service log, by digesting the data and compares it with the signature in the service log.
 * 
 * @see ServiceLog
 */
public interface ServiceLogVerifier {

    /**
     * Verifies the service log signature
     * 
     * @param serviceLog containing the signature to verify
     * @return true if the signature matched the calculated, false otherwise
     * @throws SignatureMissingException if no signature in service log
     * @throws SignatureException if a signature exception occurs
     */
    boolean verify(ServiceLog serviceLog) throws SignatureMissingException, SignatureException;
}
