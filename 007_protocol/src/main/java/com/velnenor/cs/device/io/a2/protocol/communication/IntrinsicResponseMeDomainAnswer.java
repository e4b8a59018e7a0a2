package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.generic.bytes.ByteUtils;

/**
 * Class which represents a intrinsic answer for a ME domain read request.
 *
 */
public class IntrinsicResponseMeDomainAnswer {
    /** Logger */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The FACTORY DOMAIN flag. */
    public static final int DOMAIN_FACTORY = 0x00000001;
    /** The RND DOMAIN flag. */
    public static final int DOMAIN_RND = 0x00000002;
    /** The PRODUCT DOMAIN flag. */
    public static final int DOMAIN_PRODUCT = 0x00000004;
    /** The SERVICE DOMAIN flag. */
    public static final int DOMAIN_SERVICE = 0x00000008;
    /** The TYPE APPROVAL DOMAIN flag. */
    public static final int DOMAIN_TYPE_APPROVAL = 0x00000010;

    /** The domain. */
    private int aDomain;

    /**
     * Constructs the answer with the specified domain flags.
     *
     * @param pDomain
     *            the domain
     */
    private IntrinsicResponseMeDomainAnswer(int pDomain) {
        aDomain = pDomain;
    }

    /**
     * Gets the domain.
     *
     * @return the domain flags
     */
    public int getDomain() {
        return aDomain;
    }

    /**
     * Creates an intrinsic response ME domain from an array of bytes.
     *
     * @param pBuffer
     *            Byte array with intrinsic response full data (1 int).
     * @return Intrinsic response ME domain
     * @throws RemoteErrorException
     *             if a serious protocol error occurs, such as unexpected buffer length
     */
    public static IntrinsicResponseMeDomainAnswer createFromByteArray(
        byte[] pBuffer) throws RemoteErrorException {
        // The answer must be exactly one 4-byte int; any other length is a protocol violation.
        if (pBuffer.length != 4) {
            String errorString = "Wrong length of intrinsic response ME domain answer: was " + pBuffer.length
                + ", expected 4";
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_0AD, "A2 protocol violation: "
                + errorString);
            throw new RemoteErrorException(errorString);
        }

        // The whole 4-byte buffer is decoded as one int, which getDomain then returns as domain
        // flags, bits 0x01 to 0x10.
        int domain = ByteUtils.bytesToInt(ByteUtils.getSubByteArray(pBuffer, 0, pBuffer.length), true);

        return new IntrinsicResponseMeDomainAnswer(domain);
    }
}
