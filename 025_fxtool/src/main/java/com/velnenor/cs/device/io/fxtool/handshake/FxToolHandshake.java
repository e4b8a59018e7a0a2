/*
 * Performs the FxTool handshake by fetching the bundle's OSGi context, asking the identification
 * service utility for the runner registered under the FxTool key, and wrapping that runner in a
 * handshake result.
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
 * Handshake for FxTool protocol
 */
public class FxToolHandshake implements GenericHandshake {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public DeviceHandshakeResult performHandshake(final GenericChannel pChannel) throws IOException {
        aLogger.info("Preparing FxTool based identification");

        try
        {
            // FrameworkUtil gives a bundle only for classes loaded by an OSGi bundle, so this
            // lookup works only inside a running framework.
            final BundleContext vBundleContext = FrameworkUtil.getBundle( getClass() ).getBundleContext();
            final IdentificationServiceUtility vIdentificationUtility = new IdentificationServiceUtility(vBundleContext);

            String vFXTIdentification="IDENTIFICATION_FXTOOL";
            IdentificationRunner vIdentification = vIdentificationUtility.getIdentificationService(vFXTIdentification);
            return new DeviceHandshakeResult(vIdentification);
        }
        catch (Exception pEx)
        {
            aLogger.info("Exception during FxTool handshake: " + pEx.getMessage());
            // Every exception raised while resolving the service, unchecked ones included, reaches
            // the caller as an IOException with the original exception as its cause.
            throw new IOException(pEx);
        }

    }
}
