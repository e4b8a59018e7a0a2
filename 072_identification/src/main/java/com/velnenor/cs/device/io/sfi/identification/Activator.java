/*
 * Registers the SFI identification when the bundle starts, giving the identification service
 * utility a factory for SFIIdentification under the key IDENTIFICATION_SFI. Stopping the bundle
 * does nothing.
 */
package com.velnenor.cs.device.io.sfi.identification;

import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        // The utility is built from this bundle's context each time the bundle starts.
        IdentificationServiceUtility serviceUtility = new IdentificationServiceUtility(context);
        // Register the SFI identification through a factory.
        serviceUtility.addIdentificationService("IDENTIFICATION_SFI",
                new DefaultIdentificationFactory(SFIIdentification.class));
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }

}
