/*
 * Registers, when the bundle starts, an identification service under the key IDENTIFICATION_BHQ
 * whose factory is built from the BHQIdentification class; stopping the bundle does nothing.
 */
package com.velnenor.cs.device.io.bhq.identification;

import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    @Override
    public void start(final BundleContext context) throws Exception {
        new IdentificationServiceUtility(context).
            addIdentificationService(
                "IDENTIFICATION_BHQ",
                  new DefaultIdentificationFactory(BHQIdentification.class));
    }

    /**
     * Nothing registered in start is removed here.
     */
    @Override
    public void stop(final BundleContext context) throws Exception {

    }
}
