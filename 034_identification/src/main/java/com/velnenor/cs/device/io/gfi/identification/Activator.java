/*
 * Registers, when the bundle starts, an identification service under the key IDENTIFICATION_GFI
 * whose factory is built from the GFIIdentification class; stopping the bundle does nothing.
 */
package com.velnenor.cs.device.io.gfi.identification;

import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * This class is the connection between osgi and the rest of identification module
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        // The factory is given the class, not an instance, so no GFIIdentification object is built
        // here.
        new IdentificationServiceUtility(context)
            .addIdentificationService("IDENTIFICATION_GFI", new DefaultIdentificationFactory(
                GFIIdentification.class));
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
