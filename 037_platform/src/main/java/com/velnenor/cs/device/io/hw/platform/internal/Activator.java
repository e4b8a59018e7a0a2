/*
 * Registers one HWPlatformDescriptionServiceImpl with the OSGi framework when the bundle starts
 * and unregisters it when the bundle stops.
 */
package com.velnenor.cs.device.io.hw.platform.internal;

import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Bundle activator registering the hardware platform description service.
 */
public class Activator implements BundleActivator {

    /**
     * Registration handle set by start and used by stop to withdraw the service, so stop depends
     * on start having run first.
     */
    private ServiceRegistration<?> aDescriptionService;

    @Override
    public void start(BundleContext pContext) throws Exception {
        aDescriptionService = pContext.registerService(HWPlatformDescriptionService.class.getName(),
                new HWPlatformDescriptionServiceImpl(), null);
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
        aDescriptionService.unregister();
    }
}
