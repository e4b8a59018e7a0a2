package com.velnenor.cs.stats.log;

import java.security.Signature;
import java.security.SignatureException;

/**
 * To be implemented to sign a {@link StatisticsLog}.
 */
public interface StatisticsLogSigner {
    /**
     * Signs provided statistics log.
     *
     * If the statistics log is no longer active, the argument signature is expected to be left unaltered. If
     * signing should proceed the implementation should add all remaining entries of the log to the argument signature.
     *
     * @param log statistics log to sign.
     * @param signature argument signature to add remaining entries from the supplied log to.
     * @throws SignatureException if updating the signature fails.
     */
    public void sign(StatisticsLog log, Signature signature) throws SignatureException;
}
