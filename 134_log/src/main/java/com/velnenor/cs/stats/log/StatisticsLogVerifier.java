package com.velnenor.cs.stats.log;

import java.security.SignatureException;

/**
 * To be implemented by entities that verify a {@link StatisticsLog}.
 */
public interface StatisticsLogVerifier {
    /**
     * Verifies the given statistics log.
     *
     * @param log statistics log to verify.
     * @return {@code true} if verification succeeded, {@code false} otherwise.
     * @throws SignatureException if the verification process is impaired.
     * @throws SignatureMissingException if no signature is contained.
     */
    public boolean verify(StatisticsLog log) throws SignatureMissingException, SignatureException;
}
