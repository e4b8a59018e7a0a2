/*
 * Ties the event service to the bundle's lifetime: start builds one EventServiceImpl that
 * registers itself, and stop unregisters it and ends its event thread.
 */
package cs.ma.client.eventservice;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the Event service bundle.
 * 
 */
public class Activator implements BundleActivator {

    /**
     * Keep reference to EventService instance.
     */
    private EventServiceImpl aEventService;

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // A repeated start without a stop does nothing, so only one instance stays registered.
        if (null == aEventService) {
            aEventService = new EventServiceImpl();
            aEventService.start(context);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        if (null != aEventService) {
            aEventService.stop(context);
            // Clearing the field lets a later start build a fresh instance, because the old one's
            // event thread was terminated.
            aEventService = null;
        }
    }
}
