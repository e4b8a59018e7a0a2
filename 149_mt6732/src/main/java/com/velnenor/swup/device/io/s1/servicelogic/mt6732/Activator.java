/*
 * Registers the MT6732 service logics with the OSGi framework once a HWPlatformDescriptionService
 * is available. On start it listens for that service and, if one already exists, configures it
 * with this platform's key and identifier, then registers six service logics, one per ServiceType.
 * A later registration of the description service takes the same configure-then-register path, and
 * its unregistration removes the service logics. The aServices list is the shared state: while it
 * is empty nothing is registered, and registerServices acts only while it is empty, so the start
 * path and the listener path cannot register twice.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6732;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * OSGI activate this class.
 * This class register MT6732 platform to the Java SDK.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Key under which the platform description is configured and later unconfigured; both calls
     * must use the same key.
     */
    private static final String PLATFORM_KEY = "KANDIK";
    /**
     * Used both as the value given to configure and as the platform for each of the six service
     * logics.
     */
    private static final String HW_PLATFORM_S1_MT6732 = "HW_PLATFORM_S1_MT6732";

    /**
     * Registrations returned by addServiceLogic, kept so they can be unregistered; the list is
     * cleared after unregistering so registration can happen again.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(final BundleContext pContext) throws InvalidSyntaxException {
        Filter vFilter = FrameworkUtil.createFilter("(objectClass="
                + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the presence check, so a description service registered
        // afterwards still triggers registration. If both paths succeed, the isEmpty guard in
        // registerServices makes the second call a no-op.
        pContext.addServiceListener(this, vFilter.toString());

        // Register services if Platform Description exist
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    @Override
    public void stop(final BundleContext pContext) {
        // The listener is removed first so that a registration event cannot re-register service
        // logics during teardown.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    private void registerServices(final ServiceLogicUtility pUtility) {
        // Guards against duplicate registration when start and a REGISTERED event both succeed.
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6732, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MT6732SU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6732,
                    ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MT6732SUCE.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6732,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MT6732MSCL.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6732, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MT6732Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6732, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MT6732Cust.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6732, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MT6732Activation.class)));
        }
    }

    private boolean setPlatformDescription(final BundleContext pContext) {
        // Configure the Java SDK with description for this specific platform.
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        // When no description service is registered, nothing is configured and false is returned,
        // so the caller skips registration.
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
                    .getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_MT6732);
            return true;
        }
        return false;
    }

    private void unsetPlatformDescription(final BundleContext pContext) {
        // Remove the description for this specific plaform.
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
                    .getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
        }
    }

    private void unregisterServices() {
        // Unregister Service and remove from service list.
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        // The list must be emptied here, or the isEmpty guard would block every later
        // registration.
        aServices.clear();
    }

    @Override
    public void serviceChanged(final ServiceEvent pEvent) {

        // Other event types, such as modifications, are ignored. On UNREGISTERING only the service
        // logics are removed; the platform description is not unconfigured on that path.
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // HWPlatformDescriptionService registered
            final Bundle vBundle = FrameworkUtil.getBundle(getClass());
            // The event carries no bundle context, so this bundle's own context is looked up.
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }

        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // HWPlatformDescriptionService unregistering
            unregisterServices();
        }

    }
}
