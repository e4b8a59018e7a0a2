package com.velnenor.cs.device.io.s1.protocol.communication.responses;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.communication.S1Response;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;

/**
 * S1 command response that must contain empty data.
 */
abstract class EmptyPayloadResponse extends S1Response {

    /** Logger. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Protected Constructor.
     *
     * @param pCode type of the response.
     */
    protected EmptyPayloadResponse(int pCode) {
        // Subclasses pass their own response code; this class adds only the empty-payload check.
        super(pCode);
    }

    /**
     * Ensures no data present in the data property.
     *
     * @param pResponseData the response data.
     * @throws ProtocolException If the rest of the command response contains unexpected data.
     */
    protected static void checkThatPayloadIsEmpty(final byte[] pResponseData)
            throws ProtocolException {

        // Null is treated like an empty payload, so only one or more bytes count as a violation.
        if (pResponseData != null && pResponseData.length > 0) {

            String vMessage = "Too much data when decoding command";
            // The warning is logged with an error code before throwing, so the violation is
            // recorded even if a caller catches the exception.
            aLogger.warn(S1ProtocolErrorCodes.EC_F6_027, "S1 protocol violation: " + vMessage);
            throw new ProtocolException(vMessage);
        }
    }
}
