/*
 * Registers one SecurityServiceImpl as the OSGi SecurityService when the bundle starts and
 * unregisters it when the bundle stops; both callbacks share the held registration.
 */
package com.velnenor.swup.ma.client.security.service;

import com.velnenor.cs.ma.client.api.SecurityService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

    /**
     * Null while nothing is registered.
     */
    private ServiceRegistration<SecurityService> securityService;

    @Override
    public void start(BundleContext context) throws Exception {
        // Ensure we don't have an old one
        if (securityService != null) {
            securityService.unregister();
        }
        // No service properties are given, so consumers find it by the SecurityService type alone.
        securityService =
                context.registerService(SecurityService.class, new SecurityServiceImpl(),
                        null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (securityService != null) {
            securityService.unregister();
        }
        // Cleared so a later start or stop does not unregister an already removed registration.
        securityService = null;
    }

}
