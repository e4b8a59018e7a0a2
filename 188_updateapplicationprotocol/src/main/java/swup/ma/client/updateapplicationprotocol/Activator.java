package swup.ma.client.updateapplicationprotocol;

import com.velnenor.cs.ma.client.api.UpdateApplicationProtocolService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * This is the activator class which is loaded by OSGI using the BundleActivator interface. This
 * class registers/unregisters the {@link UpdateApplicationProtocolService} via the given
 * {@link BundleContext}. The service registration is remembered; an existing registration is
 * unregistered before the service is registered again.
 */
public class Activator implements BundleActivator {

    /**
     * Holds the only registration this activator made; null before start and after stop.
     */
    private ServiceRegistration<UpdateApplicationProtocolService> updateApplicationProtocolServiceRegistration;

    /**
     * Starts this bundle and registers this {@link UpdateApplicationProtocolService}
     *
     * @param context
     *            The {@link BundleContext} which should be used to register this
     *            {@link UpdateApplicationProtocolService}.
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // A second start without a stop would otherwise leave the earlier registration live, so
        // two service instances would be offered at once.
        if (updateApplicationProtocolServiceRegistration != null) {
            updateApplicationProtocolServiceRegistration.unregister();
        }
        // Each start creates a new implementation instance; no service properties are passed.
        updateApplicationProtocolServiceRegistration =
            context.registerService(UpdateApplicationProtocolService.class,
                new UpdateApplicationProtocolServiceImpl(), null);
    }

    /**
     * Stops this bundle and unregisters the {@link UpdateApplicationProtocolService} if not
     * already done so.
     *
     * @param context
     *            The context from which this service is unregistered.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        if (updateApplicationProtocolServiceRegistration != null) {
            updateApplicationProtocolServiceRegistration.unregister();
        }
        // Cleared even when nothing was registered, so a later start always registers afresh.
        updateApplicationProtocolServiceRegistration = null;
    }
}
