/*
 * Registers five service logic factories for the HW_PLATFORM_S1_MSM7227 platform with the OSGi
 * registry, but only after a HWPlatformDescriptionService has been found and configured for this
 * platform. start both listens for that service and tries it at once, so the registrations are
 * made whether the description service appears before or after this bundle starts. The
 * registrations are kept in aServices, which start, stop and serviceChanged all share. stop
 * removes the listener, then unregisters the services, then unconfigures the description.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;

import java.util.Iterator;
import java.util.LinkedList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator, ServiceListener {
    /**
     * Platform key passed both to configure and to every addServiceLogic call, so the description
     * and the registered logics refer to the same platform.
     */
    private static final String HW_PLATFORM_S1_MSM7227 = "HW_PLATFORM_S1_MSM7227";
    /**
     * Key given to both configure and unconfigure, so setup and teardown act on the same entry.
     */
    private static final String EROM_1229_3593 = "1229-3593";
    /**
     * Registrations made by registerServices; its emptiness is the guard that stops a second
     * registration when start and a REGISTERED event both succeed.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext context) throws Exception {
        // LDAP filter that limits events to services registered under the description service
        // interface; createFilter throws InvalidSyntaxException if the string is malformed.
        String filter = "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")";
        // The listener is added before the lookup below, so a description service registered in
        // between still produces a REGISTERED event.
        context.addServiceListener(this, FrameworkUtil.createFilter(filter).toString());
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The listener goes first so no event can register services again while teardown runs.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    private void registerServices(ServiceLogicUtility utils) {
        // Registers nothing if the list already holds registrations; unregisterServices clears it,
        // which allows the next registration.
        if (aServices.isEmpty()) {
            aServices.add(utils.addServiceLogic(HW_PLATFORM_S1_MSM7227, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM7227Activation.class)));
            aServices.add(utils.addServiceLogic(HW_PLATFORM_S1_MSM7227, ServiceType.SOFTWARE_UPDATE,
                    new DefaultServiceLogicFactory(S1MSM7227SU.class)));
            aServices.add(utils.addServiceLogic(HW_PLATFORM_S1_MSM7227, ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                    new DefaultServiceLogicFactory(S1MSM7227SUCR.class)));
            aServices.add(utils.addServiceLogic(HW_PLATFORM_S1_MSM7227, ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM7227ETS.class)));
            aServices.add(utils.addServiceLogic(HW_PLATFORM_S1_MSM7227, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM7227CUST.class)));
        }
    }

    /**
     * Returns true only when a description service reference was found and configured; on false,
     * registration waits for serviceChanged.
     */
    private boolean setPlatformDescription(BundleContext context) {
        boolean isPlatformDescriptionSet = false;
        ServiceReference<HWPlatformDescriptionService> serviceRef =
                context.getServiceReference(HWPlatformDescriptionService.class);
        if (serviceRef != null) {
            HWPlatformDescriptionService platformDescriptor = context.getService(serviceRef);
            // Passes the key and platform name to the description service before any service logic
            // is registered.
            platformDescriptor.configure(EROM_1229_3593, HW_PLATFORM_S1_MSM7227);
            isPlatformDescriptionSet = true;
        }
        return isPlatformDescriptionSet;
    }

    /**
     * Counterpart of setPlatformDescription; if no description service is present, nothing is
     * unconfigured.
     */
    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference<HWPlatformDescriptionService> serviceRef =
                context.getServiceReference(HWPlatformDescriptionService.class);
        if (serviceRef != null) {
            HWPlatformDescriptionService platformDescriptor = context.getService(serviceRef);
            platformDescriptor.unconfigure(EROM_1229_3593);
        }
    }

    private void unregisterServices() {
        for (Iterator<ServiceRegistration<?>> iterator = aServices.iterator(); iterator.hasNext();) {
            ServiceRegistration<?> s = iterator.next();
            s.unregister();
        }
        // Clearing lets registerServices register again after a later REGISTERED event.
        aServices.clear();
    }

    /**
     * Receives events only for the filtered interface. REGISTERED repeats configuration and
     * registration, UNREGISTERING withdraws the registrations but leaves the description
     * configured, and other event types are ignored.
     */
    public void serviceChanged(ServiceEvent event) {
        if (event.getType() == ServiceEvent.REGISTERED) {
            // The event carries no context, so this bundle's own context is looked up.
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }
    }
}
