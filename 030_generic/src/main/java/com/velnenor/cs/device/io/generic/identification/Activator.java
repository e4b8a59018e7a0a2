package com.velnenor.cs.device.io.generic.identification;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the identification bundle.
 */
public class Activator implements BundleActivator
{

    /**
     * Create instance of Activator class
     */
    public Activator()
    {
        super();
    }

    /**
     * Starting and stopping the bundle does nothing, so identification services are registered
     * elsewhere, through IdentificationServiceUtility.
     */
    @Override
    public void start(BundleContext aBundleContext) throws Exception
    {
    }

    @Override
    public void stop(BundleContext aBundleContext) throws Exception
    {
    }

}
