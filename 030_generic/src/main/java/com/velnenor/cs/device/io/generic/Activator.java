package com.velnenor.cs.device.io.generic;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 *<pre>
 * Activator class required by OSGi to do initializations and startup
 * magic ;-)
 * </pre>
 */
public class Activator implements BundleActivator
{

    /**
     * Both lifecycle methods do nothing; the bundle registers no services and holds no resources
     * of its own here.
     */
    @Override
    public void start( BundleContext pContext ) throws Exception
    {
    }


    @Override
    public void stop( BundleContext pContext ) throws Exception
    {
    }

}
