/*
 * Registers an identification service under the key IDENTIFICATION_FXTOOL when the bundle starts,
 * backed by a DefaultIdentificationFactory built from the FxToolIdentification class; stopping the
 * bundle does nothing.
 */
package com.velnenor.cs.device.io.fxtool.identification;

import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Entry point for Fx Tool Identification service bundle.
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        new IdentificationServiceUtility(context).addIdentificationService("IDENTIFICATION_FXTOOL",
                new DefaultIdentificationFactory(FxToolIdentification.class));
    }

    /**
     * Nothing is unregistered here, and start keeps no reference to the registration utility it
     * creates.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        /*
         * No stop code needed.
         */
    }

}
