/*
 * Binds this bundle's eight service logics for one hardware platform to a platform-description
 * service. start first listens for that service by object class. If the service is already
 * present, start configures it with a fixed key and platform name and then registers the service
 * logics. A later REGISTERED event repeats those steps, and UNREGISTERING withdraws the
 * registrations. The aServices list is the shared state: it holds every registration made and
 * blocks a second registration while it is non-empty. stop detaches the listener, withdraws the
 * registrations and unconfigures the key.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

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
 * Bundle Activator.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Key given to configure on setup and to unconfigure on teardown, so both sides refer to the
     * same entry.
     */
    private static final String EROM_1291_3620 = "1291-3620";
    /**
     * Platform name passed to configure and used as the first argument of every addServiceLogic
     * call.
     */
    private static final String HW_PLATFORM_S1_MSM8x26FF =
                    "HW_PLATFORM_S1_MSM8x26FF";
    private LinkedList<ServiceRegistration<?>> aServices =
                    new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext context) throws Exception {
        Filter filter = FrameworkUtil.createFilter("(objectClass="
                + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup below, so a description service that appears
        // only after start still leads to registration through serviceChanged.
        context.addServiceListener(this, filter.toString());
        // Registration happens only when the description service was found and configured;
        // otherwise start returns and waits for an event.
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Removed first, so that events no longer reach serviceChanged while the registrations and
        // configuration are taken down.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    private void registerServices(ServiceLogicUtility utility) {
        // Skips all eight registrations while any are held, so a REGISTERED event arriving after a
        // successful start adds no duplicates.
        if (aServices.isEmpty()) {
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8x26FF,
                    ServiceType.SOFTWARE_UPDATE,
                    new DefaultServiceLogicFactory(S1MSM8x26FFSU.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8x26FF,
                    ServiceType.SOFTWARE_UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MSM8x26FFSUCE.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8x26FF,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MSM8x26FFMSCL.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8x26FF,
                    ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MSM8x26FFRefurbish.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8x26FF,
                    ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM8x26FFCust.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8x26FF,
                    ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM8x26FFActivation.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8x26FF,
                    ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM8x26FFETS.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8x26FF,
                    ServiceType.OTHER,
                    new DefaultServiceLogicFactory(S1MSM8x26FFOther.class)));
        }
    }

    /**
     * Returns true only after configuring a found service; getServiceReference returns null when
     * none is registered, which yields false and no registration.
     */
    private boolean setPlatformDescription(BundleContext context) {
        ServiceReference<HWPlatformDescriptionService> serviceReference =
                        context.getServiceReference(HWPlatformDescriptionService.class);
        if (serviceReference != null) {
            HWPlatformDescriptionService service = context.getService(serviceReference);
            service.configure(EROM_1291_3620, HW_PLATFORM_S1_MSM8x26FF);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when no description service is registered at stop time.
     */
    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference<HWPlatformDescriptionService> serviceReference =
                        context.getServiceReference(HWPlatformDescriptionService.class);
        if (serviceReference != null) {
            HWPlatformDescriptionService service = context.getService(serviceReference);
            service.unconfigure(EROM_1291_3620);
        }
    }

    /**
     * Unregisters each held registration, then clears the list so that a later registerServices
     * passes its isEmpty guard again.
     */
    private void unregisterServices() {
        ServiceRegistration<?> serviceRegistration;
        for (Iterator<ServiceRegistration<?>> iterator = aServices.iterator(); iterator.hasNext();) {
            serviceRegistration = iterator.next();
            serviceRegistration.unregister();
        }
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event) {
        // On REGISTERED, this bundle's context comes from FrameworkUtil because ServiceEvent does
        // not carry one. The same configure-then-register steps as start then run. UNREGISTERING
        // only withdraws registrations and leaves the configuration alone, and any other event
        // type does nothing.
        if (event.getType() == ServiceEvent.REGISTERED) {
            Bundle serviceLogicBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(serviceLogicBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(serviceLogicBundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }

    }

}
