/*
 * Ties the event service's lifetime to the bundle: start creates and registers one
 * EventServiceImpl, and stop unregisters it.
 */
package cs.ma.client.eventservice;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator class for the Event Service.
 */
public class Activator implements BundleActivator {
    
    private EventServiceImpl aEventService;

    @Override
    public void start(final BundleContext context) throws Exception {
        // The null check keeps a repeated start from registering a second instance.
        if (aEventService == null) {
            aEventService = new EventServiceImpl();
            aEventService.start(context);
        }
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        if (aEventService != null) {
            aEventService.stop();
            // Clearing the field lets a later start create a fresh service.
            aEventService = null;
        }
    }

}
