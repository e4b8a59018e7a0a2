package com.velnenor.cs.driverinstaller;

import com.velnenor.cs.ma3.core.update.PostUpdateAction;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator
{
    /**
     * Set in start and cleared nowhere, so stop relies on start having registered the action.
     */
    private ServiceRegistration<PostUpdateAction> aService;

    @Override
    public void start( final BundleContext pContext ) throws Exception
    {
        // The driver update service is registered as a post update service.
        aService = pContext.registerService( PostUpdateAction.class, new DriverUpdateAction(), null );
    }

    @Override
    public void stop( BundleContext pContext ) throws Exception
    {
        // Remove the update service from the system when the plug-in is stopped.
        aService.unregister();
    }

}
