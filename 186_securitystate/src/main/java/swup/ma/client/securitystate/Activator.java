/*
 * Publishes a single SecurityStateTypeServiceImpl as the SecurityStateTypeService in the OSGi
 * registry while the bundle is active and withdraws it when the bundle stops; both lifecycle
 * methods share the one stored registration.
 */
package swup.ma.client.securitystate;

import com.velnenor.cs.ma.client.api.securitystate.SecurityStateTypeService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * This class handles OSGI registering of the Default Security State services
 */
public class Activator implements BundleActivator {

    /**
     * Holds the live registration handle, or null while nothing is registered.
     */
    private ServiceRegistration<SecurityStateTypeService> aSecurityStateTypeServiceImpl;

    @Override
    public void start(BundleContext pContext) throws Exception {
        // Drop any earlier registration before registering a fresh service instance.
        if (aSecurityStateTypeServiceImpl != null) {
            aSecurityStateTypeServiceImpl.unregister();
        }
        aSecurityStateTypeServiceImpl = pContext.registerService(SecurityStateTypeService.class,
                new SecurityStateTypeServiceImpl(), null);
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
        if (aSecurityStateTypeServiceImpl != null) {
            aSecurityStateTypeServiceImpl.unregister();
        }
        // Cleared so a later start sees no stale registration to unregister.
        aSecurityStateTypeServiceImpl = null;
    }
}
