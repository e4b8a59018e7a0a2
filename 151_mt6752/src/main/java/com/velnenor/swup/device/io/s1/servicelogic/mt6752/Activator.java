/*
 * Registers this platform's service logics with the OSGi framework, but only while a hardware
 * platform description service exists. start and serviceChanged both configure that description
 * service with the EROM key and the platform name, then register seven logic factories, one per
 * service type. The registrations are kept in aServices so they can be withdrawn later. A
 * description service going away withdraws them, and stop withdraws them and also unconfigures the
 * EROM key.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The Activator implementation
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Platform key under which every logic is registered; it is also passed to the description
     * service together with the EROM key.
     */
    private final static String HW_PLATFORM_S1_MT6752 = "HW_PLATFORM_S1_MT6752";
    private static final String EROM_1292_1556 = "1292-1556";
    /**
     * Holds the registrations made by registerServices. An empty list means nothing is registered,
     * and registerServices checks for that before adding.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext context) throws InvalidSyntaxException {
        // The listener only hears events for description services. createFilter parses the string
        // first, so bad syntax surfaces as the InvalidSyntaxException that start declares.
        String descriptionFilterString =
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")";
        context.addServiceListener(this,
                FrameworkUtil.createFilter(descriptionFilterString).toString());
        // The listener is added before the lookup, so a description service registered later still
        // triggers registration through serviceChanged. If none exists yet, nothing is registered
        // now.
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(BundleContext context) {
        // The listener goes first so that a description service arriving during shutdown cannot
        // register the logics again.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    private void registerServices(ServiceLogicUtility serviceLogicUtility) {
        // Guards against double registration: serviceChanged calls this again on every REGISTERED
        // event, and only unregisterServices empties the list.
        if (aServices.isEmpty()) {
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6752,
                    ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MT6752SU.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6752,
                    ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MT6752SUCE.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6752,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MT6752MSCL.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6752,
                    ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MT6752Refurbish.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6752,
                    ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MT6752Cust.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6752,
                    ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MT6752Activation.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MT6752,
                    ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(S1MT6752TPU.class)));
        }

    }

    /**
     * Returns false and does nothing when no description service is registered. Otherwise it
     * configures the one reference the framework returns and reports true.
     */
    private boolean setPlatformDescription(BundleContext context) {
        ServiceReference<?> descrService =
                context.getServiceReference(HWPlatformDescriptionService.class);

        if (descrService != null) {
            HWPlatformDescriptionService platformDescriptionService =
                    (HWPlatformDescriptionService)context.getService(descrService);
            platformDescriptionService.configure(EROM_1292_1556, HW_PLATFORM_S1_MT6752);
            return true;
        }

        return false;
    }

    /**
     * Counterpart of setPlatformDescription that removes the EROM key. It is skipped when no
     * description service is left.
     */
    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference<?> platformService =
                context.getServiceReference(HWPlatformDescriptionService.class);

        if (platformService != null) {
            HWPlatformDescriptionService descrSvc =
                    (HWPlatformDescriptionService)context.getService(platformService);
            descrSvc.unconfigure(EROM_1292_1556);
        }
    }

    private void unregisterServices() {
        Iterator<ServiceRegistration<?>> iter = aServices.iterator();
        while (iter.hasNext()) {
            ServiceRegistration<?> sreg = iter.next();
            sreg.unregister();
        }
        // Emptying the list lets registerServices run again on the next REGISTERED event.
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event) {
        // just reset service logic if our HWPlatformDescriptionService has been removed/added
        if (event.getType() == ServiceEvent.REGISTERED) {
            // The context passed to start is not kept, so it is fetched again from this class's
            // bundle.
            Bundle bundle = FrameworkUtil.getBundle(this.getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // Only the logics are withdrawn here; unconfiguring happens in stop. Other event
            // types, such as MODIFIED, change nothing.
            unregisterServices();
        }
    }

}
