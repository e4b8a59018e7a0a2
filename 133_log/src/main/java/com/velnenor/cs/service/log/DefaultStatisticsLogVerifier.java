/*
 * Checks a statistics log's SIGNATURE entry against its other entries. The hex signature is
 * decoded, the same name-value string the signer built is rebuilt, and both are passed to the
 * injected Verifier.
 */
package com.velnenor.cs.service.log;

import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.security.Verifier;
import com.velnenor.cs.stats.log.SignatureMissingException;
import com.velnenor.cs.stats.log.StatisticsEntry;
import com.velnenor.cs.stats.log.StatisticsLog;
import com.velnenor.cs.stats.log.StatisticsLogVerifier;

import java.security.SignatureException;
import java.util.Enumeration;

/**
 * The default implementation for verifying the signature on StatisticsLogs.
 * 
 */
public class DefaultStatisticsLogVerifier implements StatisticsLogVerifier {

    private static final String SIGNATURE_KEY = "SIGNATURE";
    private Verifier aVerifier;

    public DefaultStatisticsLogVerifier(final Verifier verifier){
        this.aVerifier = verifier;
    }

    /**
     * {@inheritDoc}
     * 
     * @throws SignatureException
     *             If the verification fails for some reason.
     * @throws SignatureMissingException
     *             If the signature entry was not found in the log.
     */
    public boolean verify(final StatisticsLog log) throws SignatureMissingException, SignatureException {
        // A log with no SIGNATURE entry throws SignatureMissingException rather than returning
        // false.
        if (log.get(SIGNATURE_KEY) == null) {
            throw new SignatureMissingException("found no signature to validate");
        }

        // The cast requires the signature value to be a String, which holds for entries built by
        // DefaultStatisticsEntry.
        byte[] signature = ByteUtils.decodeHex((String)(log.get(SIGNATURE_KEY)).getValue());
        final String logData = buildDigestData(log);

        return aVerifier.verify(signature, logData.getBytes());
    }

    /**
     * Must match DefaultStatisticsLogSigner's digest exactly, with the same order, no separators
     * and the SIGNATURE entry excluded; any change on one side breaks verification of every log.
     */
    private String buildDigestData(final StatisticsLog log) {
        Enumeration<?> namesList = log.list();
        final StringBuilder logData = new StringBuilder();

        while (namesList.hasMoreElements()) {
            StatisticsEntry entry = log.get("" + namesList.nextElement());
            if (!entry.getName().equals(SIGNATURE_KEY)) {
                logData.append("" + entry.getName());
                logData.append("" + entry.getValue());
            }
        }

        return logData.toString();
    }
}
