/*
 * Registers three identification factories when the bundle starts, each under its own key: the
 * common S1 handler and its PNX4910 and BCM23550 variants. Each factory is a
 * DefaultIdentificationFactory given the class it builds.
 */
package com.velnenor.cs.device.io.s1.identification;

import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Class for OSGi bundle activation.
 *
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        IdentificationServiceUtility util = new IdentificationServiceUtility(context);

        util.addIdentificationService("IDENTIFICATION_S1",
                new DefaultIdentificationFactory(S1Identification.class));

        util.addIdentificationService("IDENTIFICATION_S1_PNX4910",
                new DefaultIdentificationFactory(S1PNX4910Identification.class));

        util.addIdentificationService("IDENTIFICATION_S1_BCM23550",
                new DefaultIdentificationFactory(S1BCM23550Identification.class));
    }

    /**
     * Nothing is undone here, and start keeps no handle to the utility or to the factories it
     * added.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        //Nothing to stop.
    }
}
