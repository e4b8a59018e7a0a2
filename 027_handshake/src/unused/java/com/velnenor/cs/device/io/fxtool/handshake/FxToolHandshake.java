/*
 * Answers a handshake by looking up the identification service registered as IDENTIFICATION_FXTOOL
 * through this bundle's OSGi context and wrapping it in the result, without reading from or
 * writing to the channel.
 */
package com.velnenor.cs.device.io.fxtool.handshake;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Handshake implementation for phones in FxTool.
 */
class FxToolHandshake implements GenericHandshake {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public FxToolHandshake() {
    }

    @Override
    public DeviceHandshakeResult performHandshake(final GenericChannel channel) throws IOException {
        aLogger.info("Preparing FxTool based identification");
        try {
            // The context is taken from the bundle that loaded this class, because neither the
            // constructor nor the method receives one.
            final BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();

            IdentificationRunner identificationService = new IdentificationServiceUtility(bundleContext)
                    .getIdentificationService("IDENTIFICATION_FXTOOL");

            return new DeviceHandshakeResult(identificationService);
        } catch (Exception e) {
            aLogger.info("Exception during FxTool handshake: " + e.getMessage());
            throw new IOException(e);
        }
    }
}
