/*
 * Looks up an SFIFlashNativeFactory through the bundle context of the bundle holding
 * SFIFlashService, hands it to SFIFlashService, and only then registers a protocol factory under
 * "PROTOCOL_SFI" that builds SFIProtocolImpl. If no factory service is found, nothing is
 * registered. On stop it asks the SFIFlashService instance to clean up its native layer, which
 * returns true without doing anything when no native layer was set.
 */
package com.velnenor.cs.device.io.sfi.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.sfi.protocol.api.SFIFlashNativeFactory;
import com.velnenor.cs.device.io.sfi.protocol.utils.SFIFlashService;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Activator class for the SFI protocol bundle.
 * This class will register the SFI protocol services/factories for the protocoll that we support.
 */
public class Activator implements BundleActivator {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext context) throws Exception {
        ProtocolServiceUtility protocolServiceUtility = new ProtocolServiceUtility(context);

        /* Need to set the correct factory on SFIFlashService (see getInstance call). */
        aLogger.debug("Getting SFIFlashNativeLayer interface");

        BundleContext flashStreamContext = FrameworkUtil.getBundle(SFIFlashService.class).getBundleContext();
        OSGiServiceLookUpUtil osgiServiceLookUpUtil = new OSGiServiceLookUpUtil(flashStreamContext);
        SFIFlashNativeFactory nativeLayerFactory =
                osgiServiceLookUpUtil.getService(SFIFlashNativeFactory.class);
        if (nativeLayerFactory != null) {
            // This must run before the first SFIFlashService.getInstance call, because getInstance
            // builds its single instance once with whatever factory is set at that moment, and
            // later setFactory calls do not reach an existing instance.
            SFIFlashService.setFactory(nativeLayerFactory);
            protocolServiceUtility.addProtocolService(
                                        "PROTOCOL_SFI",
                                        new DefaultProtocolFactory(SFIProtocolImpl.class));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        aLogger.debug("Performing cleanup of SFI resources");
        SFIFlashService.getInstance().cleanup();
    }
}
