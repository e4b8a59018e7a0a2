package com.velnenor.cs.ma3.secs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;

/**
 *
 * This class represents a SECS transaction id and its signature.
 */
public class SECSTransactionId {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final String aTransactionId;
    private final byte[] aTransactionIdSign;

    /**
     * Constructor for this class.
     *
     * @param transId the SECS transaction ID
     * @param transIdSign the signature for the transaction id
     */
    public SECSTransactionId(final String transId, final byte[] transIdSign) {
        this.aTransactionId = transId;
        // The array is kept by reference, so later changes by the caller show through the getter.
        this.aTransactionIdSign = transIdSign;
    }

    /**
     * Get the transaction id.
     *
     * @return The transaction id
     */
    public String getTransactionId() {
        // Every call logs the ID at debug level, so repeated lookups produce repeated log lines.
        aLogger.debug("Using SECS transaction ID: " + aTransactionId);
        return aTransactionId;
    }

    /**
     * Get the transaction id signature
     *
     * @return The transaction id signature
     */
    public byte[] getTransactionIdSignature() {
        // The stored array is returned directly, so callers share it with this object.
        return aTransactionIdSign;
    }

}
