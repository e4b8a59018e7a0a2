/*
 * Registers the BHQ protocol with the OSGi framework. On start it loads two native libraries, then
 * publishes a factory that builds BHQProtocolImpl under the key PROTOCOL_BHQ. On stop it asks the
 * shared flash service to unload the native module.
 */
package com.velnenor.cs.device.io.bhq.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.bhq.protocol.utils.BHQFlashService;
import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Service activator for the BHQ Protocol.
 */
public class Activator implements BundleActivator {

    private static final String WRAPPER_LIBRARY_NAME = "BHQFlash";
    private static final String LIBRARY_NAME = "BHQ";

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    @Override
    public void start(BundleContext context) throws Exception {
        ProtocolServiceUtility service = new ProtocolServiceUtility(context);

        aLogger.debug("Loading BHQ resources");
        // If either library fails to load, loadLibrary throws and the protocol factory below is
        // never registered.
        System.loadLibrary(LIBRARY_NAME);
        System.loadLibrary(WRAPPER_LIBRARY_NAME);

        service.addProtocolService("PROTOCOL_BHQ", new DefaultProtocolFactory(BHQProtocolImpl.class));
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        aLogger.debug("Performing cleanup of BHQ resources");
        // Goes through the shared singleton, so cleanup reaches the same native layer that the
        // protocol calls used.
        BHQFlashService.getInstance().cleanup();
    }

}
