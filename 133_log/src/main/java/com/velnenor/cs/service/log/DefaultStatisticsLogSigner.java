/*
 * Signs a statistics log by joining each entry's name and value in the log's listing order,
 * skipping any SIGNATURE entry, and passing those bytes to the caller's Signature. The hex-encoded
 * result is added back to the log as a SIGNATURE entry.
 */
package com.velnenor.cs.service.log;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.stats.log.StatisticsEntry;
import com.velnenor.cs.stats.log.StatisticsLog;
import com.velnenor.cs.stats.log.StatisticsLogSigner;

import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;

/**
 * Default signer class for StatisticsLogs.
 * 
 */
public class DefaultStatisticsLogSigner implements StatisticsLogSigner {

    public static final String LOG_SIGNATURE_KEY = "SIGNATURE";

    /**
     * {@inheritDoc}
     * 
     * @throws SignatureException
     *             If the the signature fails for some reason.
     * @throws IllegalArgumentException
     *             If signature is null.
     */
    public void sign(final StatisticsLog log, final Signature signature) throws SignatureException {

        if (signature == null) {
            throw new IllegalArgumentException("signature cannot be null");
        }

        String logData = buildDigestData(log);

        // A log with no entries, or with only a SIGNATURE entry, gives an empty string, and the
        // log is left unchanged.
        if (logData.length() <= 0) {
            // no data to compute signature on.
            return;
        }

        // getBytes uses the platform default charset, so the verifier only reproduces these bytes
        // under the same charset.
        signature.update(logData.getBytes());
        final byte[] bytes = signature.sign();

        StatisticsEntry signatureEntry = new DefaultStatisticsEntry(LOG_SIGNATURE_KEY,
                ByteUtils.encodeHex(bytes));
        log.add(signatureEntry);
    }

    private String buildDigestData(final StatisticsLog log) {
        Enumeration<?> namesList = log.list();
        StringBuilder logData = new StringBuilder();

        while (namesList.hasMoreElements()) {
            StatisticsEntry entry = log.get("" + namesList.nextElement());
            // Names and values are joined with no separator, so entries a=1 and b=2 give "a1b2".
            // Skipping SIGNATURE means re-signing ignores an earlier signature.
            if (!entry.getName().equals(LOG_SIGNATURE_KEY)) {
                logData.append("" + entry.getName());
                logData.append("" + entry.getValue());
            }
        }

        return logData.toString();
    }
}
