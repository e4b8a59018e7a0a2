/*
 * Registers six service-logic factories for the S1 MT6582 hardware platform, but only while a
 * HWPlatformDescriptionService is present. On start the activator listens for that service's
 * events, and if the service already exists it configures the platform key and registers right
 * away. serviceChanged repeats the configure-and-register step on REGISTERED and drops the
 * registrations on UNREGISTERING. Because registerServices only acts on an empty list, the start
 * path and the listener path can both fire without registering twice. stop removes the listener,
 * then the registrations, then the platform description.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6582;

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

public class Activator implements BundleActivator, ServiceListener {

    private static final String PLATFORM_KEY = "AMUR";
    private static final String HW_PLATFORM_S1_MT6582 = "HW_PLATFORM_S1_MT6582";

    /**
     * Holds every registration returned by addServiceLogic. An empty list means nothing is
     * registered: registerServices checks this as its guard and unregisterServices restores it.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();

    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // configure listener for hwPlatformDescriptionService
        Filter vFilter = FrameworkUtil.createFilter("(objectClass="
                + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the existing service is looked up, so a registration that
        // happens between the two steps still triggers the listener path.
        pContext.addServiceListener(this, vFilter.toString());

        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    @Override
    public void stop(BundleContext pContext) {
        // The listener is removed first so that no event arriving during teardown can register the
        // services again.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    private void registerServices(ServiceLogicUtility pUtility) {
        // registers only once, as long as nothing is registered yet
        if (aServices.isEmpty()) {
            // All six factories use the same platform identifier with a different ServiceType. The
            // returned registrations are kept so that unregisterServices can remove exactly these.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6582, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MT6582SU.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6582,
                    ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MT6582SUCE.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6582,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MT6582MSCL.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6582, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MT6582Refurbish.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6582, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MT6582Cust.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MT6582, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MT6582Activation.class)));
        }
    }

    /**
     * Returns true only when a description service is found and configured under PLATFORM_KEY. A
     * false result skips registration, which then waits for a REGISTERED event.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
                    .getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(
                    PLATFORM_KEY, HW_PLATFORM_S1_MT6582);
            return true;
        }
        else {
            return false;
        }
    }

    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
                    .getService(vDescriptionService);
            // Only PLATFORM_KEY is removed. If no description service is present, nothing is done.
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
        }
    }

    private void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        // Clearing the list lets a later REGISTERED event pass the empty-list guard and register
        // the services again.
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The event carries no BundleContext, so the bundle's own context is taken through
            // FrameworkUtil.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        }
        else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }
    }
}
