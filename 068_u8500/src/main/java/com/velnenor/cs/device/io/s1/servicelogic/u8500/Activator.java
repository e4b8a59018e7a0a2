/*
 * Registers the nine U8500 service logic factories under HW_PLATFORM_S1_U8500 once a
 * HWPlatformDescriptionService is in the OSGi registry, and passes that service the EROM_1240_4128
 * key with the platform id. start tries this at once and also subscribes to events for that
 * service, so serviceChanged can do the same work when the service appears later and drop the
 * factories when it goes away. The aServices list is the shared state: it holds each registration
 * for later removal, and its emptiness blocks a second registration. stop reverses start in the
 * opposite order.
 */
package com.velnenor.cs.device.io.s1.servicelogic.u8500;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;

import java.util.Iterator;
import java.util.LinkedList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator for S1 service logic bundle.
 */
public class Activator implements BundleActivator, ServiceListener {

    private static final String HW_PLATFORM_S1_U8500 = "HW_PLATFORM_S1_U8500";
    private static final String EROM_1240_4128 = "1240-4128";

    /**
     * Registrations made by registerServices; empty means nothing is registered, and it is cleared
     * after each unregister pass.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();


    @Override
    public void start(BundleContext bundleContext) throws Exception {
        Filter filter = FrameworkUtil.createFilter("(objectClass="
                        + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the first lookup so a service that appears just after that
        // lookup still triggers registration; the isEmpty guard in registerServices absorbs the
        // case where both paths fire.
        bundleContext.addServiceListener(this, filter.toString());

        // False when no description service is registered yet; registration then waits for a
        // REGISTERED event.
        if (setPlatformDescription(bundleContext)) {
            registerServices(new ServiceLogicUtility(bundleContext));
        }
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Removing the listener first keeps an event during teardown from registering the
        // factories again.
        bundleContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(bundleContext);
    }

    private void registerServices(ServiceLogicUtility utility) {
        // Start and a REGISTERED event, or two REGISTERED events, can both reach here; only the
        // first call with an empty list registers anything.
        if (aServices.isEmpty()) {
            ServiceRegistration<?> s;

            // Each call returns a registration that is kept so unregisterServices can remove it;
            // all nine share the same platform id.
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.SOFTWARE_UPDATE, new DefaultServiceLogicFactory(S1U8500SU.class));
            aServices.add(s);
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH, new DefaultServiceLogicFactory(
                    S1U8500SUCR.class));
            aServices.add(s);
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.MEM_STICK_CONTENT_LOAD, new DefaultServiceLogicFactory(S1U8500MSCL.class));
            aServices.add(s);
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.REFURBISH, new DefaultServiceLogicFactory(S1U8500Refurbish.class));
            aServices.add(s);
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.CUSTOMIZE, new DefaultServiceLogicFactory(S1U8500Cust.class));
            aServices.add(s);
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.ACTIVATION, new DefaultServiceLogicFactory(S1U8500Activation.class));
            aServices.add(s);
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.BOOT_UPDATE, new DefaultServiceLogicFactory(S1U8500BootUpdate.class));
            aServices.add(s);
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.EMBEDDED_TEST_SOFTWARE, new DefaultServiceLogicFactory(S1U8500ETS.class));
            aServices.add(s);
            s = utility.addServiceLogic(HW_PLATFORM_S1_U8500, ServiceType.OTHER, new DefaultServiceLogicFactory(S1U8500Other.class));
            aServices.add(s);
        }
    }

    private boolean setPlatformDescription(BundleContext bundleContext) {
        ServiceReference<HWPlatformDescriptionService> ref
            = bundleContext.getServiceReference(HWPlatformDescriptionService.class);
        if (ref != null) {
            HWPlatformDescriptionService hpds = bundleContext.getService(ref);
            hpds.configure(EROM_1240_4128, HW_PLATFORM_S1_U8500);
            return true;
        }
        return false;
    }

    private void unsetPlatformDescription(BundleContext bundleContext) {
        ServiceReference<HWPlatformDescriptionService> ref
            = bundleContext.getServiceReference(HWPlatformDescriptionService.class);
        if (ref != null) {
            HWPlatformDescriptionService hpds = bundleContext.getService(ref);
            hpds.unconfigure(EROM_1240_4128);
        }
    }

    private void unregisterServices() {
        // Unregisters in insertion order; clearing afterwards lets a later REGISTERED event
        // register a fresh set.
        for (Iterator<ServiceRegistration<?>> idx = aServices.iterator(); idx.hasNext();) {
            ServiceRegistration<?> registration = idx.next();
            registration.unregister();
        }
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event) {
        // Only REGISTERED and UNREGISTERING are handled; other event types, such as MODIFIED,
        // change nothing.
        if (event.getType() == ServiceEvent.REGISTERED) {
            // The callback gets no BundleContext argument, so the bundle's own context is looked
            // up through FrameworkUtil.
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }
    }
}
