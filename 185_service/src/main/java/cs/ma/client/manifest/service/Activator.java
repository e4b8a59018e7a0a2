/*
 * Publishes one ManifestServiceImpl as the OSGi ManifestService while the bundle runs and
 * withdraws it when the bundle stops.
 */
package cs.ma.client.manifest.service;

import com.velnenor.cs.ma.client.api.ManifestService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 *  The class which activates the ManifestService interface
 *
 */

public class Activator implements BundleActivator {

    /**
     * Handle to the current registration, shared by start and stop; null whenever nothing is
     * registered.
     */
    private ServiceRegistration<ManifestService> manifestServiceRegistration;

    /**
     * Registers the ManifestService, replacing any earlier registration
     */
    @SuppressWarnings("PMD.NullAssignment")
    @Override
    public void start(BundleContext context) throws Exception {
        // A repeated start first drops the old registration, so only one service stays published.
        if (manifestServiceRegistration != null) {
            manifestServiceRegistration.unregister();
        }
        manifestServiceRegistration = context.registerService(ManifestService.class, new ManifestServiceImpl(), null);
    }

    /** {@inheritDoc} */
    @SuppressWarnings("PMD.NullAssignment")
    @Override
    public void stop(BundleContext context) throws Exception {
        if (manifestServiceRegistration != null) {
            manifestServiceRegistration.unregister();
        }
        // Clearing the handle keeps a later start or stop from unregistering it twice, which OSGi
        // rejects with IllegalStateException.
        manifestServiceRegistration = null;
    }

}
