/*
 * Activator publishes the MT6589 service logics once a HWPlatformDescriptionService is present in
 * the framework. Both start and serviceChanged follow the same path: setPlatformDescription
 * configures the platform service with EROM_1274_4304 and the platform name, and on success
 * registerServices adds one service logic factory for each of five service types. The aServices
 * list holds the resulting registrations and is the only state the two entry points share. When
 * the platform service goes away, the registrations are removed. stop removes the listener,
 * unregisters and unconfigures, in that order.
 */
package com.velnenor.cs.device.io.s1.servicelogic.mt6589;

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

/**
 * Activator for the OSGi bundle.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Passed as the first argument to configure and as the only argument to unconfigure, so both
     * calls must use the same value.
     */
    private static final String EROM_1274_4304 = "1274-4304";
    
    /**
     * Used both in configure and as the first argument of every addServiceLogic call, so each
     * service logic is keyed to the same name the platform description is configured with.
     */
    private static final String HW_PLATFORM_S1_MT6589 = "HW_PLATFORM_S1_MT6589";

    /**
     * An empty list means no logics are registered; registerServices uses this as its guard
     * against adding a second set.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<>();

    @Override
    public void start(final BundleContext context) throws Exception {

        // Matches only services published under the HWPlatformDescriptionService interface name,
        // so serviceChanged sees no events for other services.
        String filter = "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")";
        // there may not be a HWPlatformDescriptionService in the framework now, register a ServiceListener
        context.addServiceListener(this, FrameworkUtil.createFilter(filter).toString());

        // there is a possibility that HWPlatformDescriptionService is already registered as a service
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Removing the listener first stops a late event from registering logics again during
        // teardown.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    /**
     * Adds all five registrations only while the list is empty, so repeated calls from start and
     * serviceChanged leave a single set. Each service type gets a factory built from its own logic
     * class.
     */
    private void registerServices(ServiceLogicUtility serviceLogicUtility) {
        if (aServices.isEmpty()) {
            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6589, ServiceType.SOFTWARE_UPDATE,
                    new DefaultServiceLogicFactory(S1MT6589SU.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6589, ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                    new DefaultServiceLogicFactory(S1MT6589SUCR.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6589, ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MT6589MSCL.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6589, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MT6589Refurbish.class)));
            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6589, ServiceType.OTHER,
                    new DefaultServiceLogicFactory(S1MT6589Other.class)));
        }
    }

    /**
     * Returns false without side effects when no platform service is registered; otherwise it
     * configures that service and returns true, which is the callers' signal to register the
     * logics.
     */
    private boolean setPlatformDescription(final BundleContext context) {
        ServiceReference<?> sHwPlatformDescriptionService = context.getServiceReference(HWPlatformDescriptionService.class);
        if (sHwPlatformDescriptionService != null) {
            HWPlatformDescriptionService hwPlatformDescriptionService = (HWPlatformDescriptionService) context
                    .getService(sHwPlatformDescriptionService);
            hwPlatformDescriptionService.configure(EROM_1274_4304, HW_PLATFORM_S1_MT6589);
            return true;
        }
        return false;
    }

    /**
     * Does nothing if the platform service has already gone, so stop works whether or not it is
     * still present.
     */
    private void unsetPlatformDescription(final BundleContext context) {
        ServiceReference<?> sHwPlatformDescriptionService = context.getServiceReference(HWPlatformDescriptionService.class);
        if (sHwPlatformDescriptionService != null) {
            HWPlatformDescriptionService hwPlatformDescriptionService = (HWPlatformDescriptionService) context
                    .getService(sHwPlatformDescriptionService);
            hwPlatformDescriptionService.unconfigure(EROM_1274_4304);
        }
    }

    private void unregisterServices() {
        for (Iterator<ServiceRegistration<?>> iterator = aServices.iterator(); iterator.hasNext();) {
            ServiceRegistration<?> serviceRegistration = (ServiceRegistration<?>) iterator.next();
            serviceRegistration.unregister();
        }
        // Clearing the list reopens the isEmpty guard, so a later REGISTERED event can add a fresh
        // set.
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event) {
        if (event.getType() == ServiceEvent.REGISTERED) { // register the service logics once the platform service appears
            // The listener does not keep the context from start, so it looks up this bundle's
            // context through FrameworkUtil.
            Bundle b = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(b.getBundleContext())) {
                registerServices(new ServiceLogicUtility(b.getBundleContext()));
                }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // Only the registrations are removed here; the platform description is not
            // unconfigured. MODIFIED and other event types are ignored.
            unregisterServices();
        }
    }

    }
