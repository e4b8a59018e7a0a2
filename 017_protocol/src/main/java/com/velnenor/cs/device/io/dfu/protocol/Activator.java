/*
 * Wires the DFU protocol into OSGi on bundle start: it looks up a DFUNativeFactory service and,
 * only if one exists, registers a PROTOCOL_DFU service that builds DFUProtocolImpl, then stores
 * the factory statically in DFUProtocolImpl.
 */
package com.velnenor.cs.device.io.dfu.protocol;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.dfu.protocol.api.DFUNativeFactory;
import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Standard OSGi Activator class for the bundle.
 */
public class Activator implements BundleActivator {

    private static LoggerInterface aLogger;

    static {
        aLogger = LoggingHandler.createLogger();
    }

    @Override
    public void start(BundleContext aBundleContext) throws Exception {
        aLogger.debug("Getting DFUNativeLayer interface");

        BundleContext lContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        OSGiServiceLookUpUtil lLookUpUtil = new OSGiServiceLookUpUtil(lContext);
        DFUNativeFactory lNativeFactory = lLookUpUtil.getService(DFUNativeFactory.class);


        // Registration is skipped without a native factory, because DFUProtocolImpl's no-argument
        // constructor throws IllegalStateException when none is set.
        if (lNativeFactory != null) {
            new ProtocolServiceUtility(aBundleContext).addProtocolService(
                    "PROTOCOL_DFU",
                    new DefaultProtocolFactory(DFUProtocolImpl.class));

            // Every instance built by the no-argument constructor shares this static factory, so
            // it must be set before any such instance is created.
            DFUProtocolImpl.setFactory(lNativeFactory);
        }
    }

    @Override
    public void stop(BundleContext aBundleContext) throws Exception {

    }

}
