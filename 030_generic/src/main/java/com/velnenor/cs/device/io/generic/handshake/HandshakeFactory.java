package com.velnenor.cs.device.io.generic.handshake;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Factory class for retrieving an object implementing {@link GenericHandshake} from a
 * {@link GenericChannel}.
 */
public class HandshakeFactory {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final int READ_TIMEOUT = 10000;

    /**
     * Factory method that retrieves an generic handshake adapted for the device
     * currently plugged in.
     *
     * @param pChannel Default communication channel
     * @return An adapted handshake object to a type of device chosen from the
     *         information gained from the current device.
     * @exception IOException if no handshaker could be found
     */
    public GenericHandshake getHandshaker(GenericChannel pChannel) throws IOException {
        // The bundle context comes from the bundle that loaded this class, so the lookup only
        // works when running inside OSGi.
        final BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();

        final HandshakeServiceUtility vHandshakeUtility = new HandshakeServiceUtility(vBundleContext);

        // The lookup order is exact VidPid or type filter first, then the first byte read from the
        // device, then the fallback handshaker at VidPid 4046 with PID 0.
        GenericHandshake vPotentialHandshaker = getHandshakerFromVidPid(pChannel, vHandshakeUtility);
        if (vPotentialHandshaker == null) {
            // Reading consumes one byte from the stream, and it is not pushed back before any
            // later handshaker uses the channel.
            Byte vInitialData = getInitialHandshakeByte(pChannel.getSubChannel(StreamingChannel.class));
            vPotentialHandshaker = vHandshakeUtility.getHandshakeByteService(vInitialData);
        }
        if (vPotentialHandshaker == null) {
            aLogger.debug("Getting AT handshaker");
            vPotentialHandshaker = vHandshakeUtility
                    .getHandshakeVidPidService(new VidPid(4046, 0));
        }

        if (vPotentialHandshaker == null) {
            // Reached only when even the fallback VidPid has no registered factory.
            throw new IOException("Got no Handshaker at all");
        } else {
            return vPotentialHandshaker;
        }
    }

    private static GenericHandshake getHandshakerFromVidPid(GenericChannel pChannel, HandshakeServiceUtility pHandshakeUtility) {
        aLogger.debug("Getting handshaker for VidPid: " + String.valueOf(pChannel.getVidPid()));
        GenericHandshake vPotentialHandshaker = pHandshakeUtility.getHandshakeVidPidService(pChannel.getVidPid());

        if (vPotentialHandshaker != null) {
            return vPotentialHandshaker;
        }

        return null;
    }

    private static Byte getInitialHandshakeByte(StreamingChannel pCommunicationChannel) {
        Byte vDataToAnalyze = null;
        try {
            // Waits up to 10000 ms for the first byte. On timeout or IOException the method
            // returns null, and the byte lookup is skipped.
            pCommunicationChannel.setReadTimeout(READ_TIMEOUT);
            // Auto-boxes the first byte read. A signed value such as -1 stays as "-1" in the later
            // lookup filter.
            vDataToAnalyze = pCommunicationChannel.readBytes(1)[0];
            aLogger.debug("Initial handshake byte: " + vDataToAnalyze);
        } catch (IOException pEx) {
            aLogger.error("No initial handshake byte found", pEx);
        }

        return vDataToAnalyze;
    }
}
