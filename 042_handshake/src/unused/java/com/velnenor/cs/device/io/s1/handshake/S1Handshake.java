/*
 * Runs the S1 handshake on a device channel. It skips incoming bytes up to a seven-byte start
 * sequence, reads a header carrying a four-byte length, and discards that many payload bytes in
 * chunks. It then asks the S1 protocol service, looked up once in the constructor, for a fresh
 * version response and the EROM version. The EROM string selects which identification service is
 * fetched, and that runner is returned in the result.
 */
package com.velnenor.cs.device.io.s1.handshake;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.util.Arrays;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

class S1Handshake implements GenericHandshake {
    private static LoggerInterface logger = LoggingHandler.createLogger();
    private static final int S1_READ_TIMEOUT = 10000;
    /**
     * Caps each discard read, so a declared length of 10000 is read as 4096, 4096 and 1808.
     */
    private static final int S1_READ_CHUNK_SIZE = 4096;
    /**
     * Substrings searched for in the EROM version. A match on either one selects the BCM23550
     * identification service.
     */
    private static final String[] S1_BCM23550_EROMS = { "1286-0320",
            "1286-9707" };

    private S1Protocol s1Protocol;

    private static final byte[] S1_START = new byte[] { 0, 0, 1, 0, 0, 0, 1 };

    public S1Handshake() {
        BundleContext context = FrameworkUtil.getBundle(getClass())
                .getBundleContext();
        s1Protocol = (S1Protocol) new ProtocolServiceUtility(context)
                .getProtocolService("PROTOCOL_S1", S1Protocol.class);

    }

    @Override
    public DeviceHandshakeResult performHandshake(GenericChannel genericChannel)
            throws IOException {
        logger.info("Performing S1 handshake");

        // The timeout is set on the streaming sub-channel before the try block, so failures here
        // are not wrapped by the catch below.
        StreamingChannel channel = (StreamingChannel) genericChannel
                .getSubChannel(StreamingChannel.class);
        channel.setReadTimeout(S1_READ_TIMEOUT);
        try {
            // Skip incoming bytes until the S1 start sequence has been read
            byte[] tempArray = new byte[7];

            // Sliding window: each pass shifts left by one and appends the next byte, so the
            // sequence is found even after leading noise. The window starts zero-filled, so at
            // least five bytes are read.
            while (!Arrays.equals(tempArray, S1_START)) {

                for (int i = 0; i < tempArray.length - 1; i++) {
                    tempArray[i] = tempArray[i + 1];
                }

                tempArray[6] = channel.readBytes(1)[0];
            }
            logger.info("S1 handshake first 7 bytes verified");
            byte[] payloadLength = channel.readBytes(4);
            int versionResponseLength = ByteUtils.bytesToInt(payloadLength,
                    false);
            logger.info("Read length of Version response: "
                    + versionResponseLength);
            // The five remaining header bytes are read and dropped before the length is checked.
            channel.readBytes(5);
            logger.info("Remainig 5 headerbytes read");
            // A negative length is rejected. A length of zero skips the discard loop entirely.
            if (versionResponseLength < 0) {
                throw new IOException("Invalid version response length: "
                        + versionResponseLength);
            }
            int remaining = versionResponseLength;
            while (remaining > 0) {
                int chunk = Math.min(remaining, S1_READ_CHUNK_SIZE);
                channel.readBytes(chunk);
                remaining -= chunk;
            }
            logger.info("S1 handshake first version response read");

            // The first version response has already been discarded. The protocol is then queried
            // again on the full channel before the EROM version is requested.
            s1Protocol.getFreshVersionResponseBytes(genericChannel);
            logger.info("S1 version response emptied");
            String erom = s1Protocol.getEromVersion(genericChannel);
            logger.info("S1 handshake Erom received: " + erom);

            String identificationName = "IDENTIFICATION_S1";
            if (isBCM23550(erom)) {
                identificationName = "IDENTIFICATION_S1_BCM23550";
            }

            BundleContext context = FrameworkUtil.getBundle(getClass())
                    .getBundleContext();
            IdentificationRunner runner = new IdentificationServiceUtility(
                    context).getIdentificationService(identificationName);

            return new DeviceHandshakeResult(runner);
        } catch (Exception e) {
            logger.info("Exception during S1 handshake: " + e.getMessage());
            throw new IOException(e);
        }
    }

    /**
     * Checks whether the device has a BCM23550 chipset.
     * 
     * @param erom
     *            EROM version string read from the device.
     * @return true if it is a BCM23550 chipset.
     */
    private boolean isBCM23550(final String erom) {
        // This is a plain substring search. A null EROM string throws NullPointerException here.
        for (int i = 0; i < S1_BCM23550_EROMS.length; i++) {
            if (erom.indexOf(S1_BCM23550_EROMS[i]) != -1) {
                return true;
            }
        }
        return false;
    }
}
