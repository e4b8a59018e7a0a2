/*
 * Registers one SecurityStateTypeServiceImpl as the OSGi SecurityStateTypeService when the bundle
 * starts, and unregisters it when the bundle stops. The registration handle is the only state.
 */
package com.velnenor.swup.ma.client.securitystate;

import com.velnenor.cs.ma.client.api.securitystate.SecurityStateTypeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private ServiceRegistration<SecurityStateTypeService> aSecurityStateTypeServiceImpl;

    @Override
    public void start(BundleContext pBundleContext) throws Exception {
        // A registration left over from an earlier start is dropped first, so this activator keeps
        // at most one registration live.
        if (aSecurityStateTypeServiceImpl != null) {
            aSecurityStateTypeServiceImpl.unregister();
        }
        aSecurityStateTypeServiceImpl =
                pBundleContext.registerService(SecurityStateTypeService.class, new SecurityStateTypeServiceImpl(),
                        null);
    }

    @Override
    public void stop(BundleContext pBundleContext)
            throws Exception {
        if (aSecurityStateTypeServiceImpl != null) {
            aSecurityStateTypeServiceImpl.unregister();
        }

        // Cleared so that a later stop or start does not unregister the same handle again.
        aSecurityStateTypeServiceImpl = null;
    }
}
