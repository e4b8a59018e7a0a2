/*
 * Registers this bundle's service logic factories for the S1 APQ8064 hardware platform with the
 * OSGi framework. Before registering, it configures the hardware platform description service with
 * this bundle's EROM identifier and platform name. That service may start before or after this
 * bundle, so start() both checks for it now and listens for its registration events. Both paths
 * end in registerServices(), and its empty-list guard keeps the two from registering twice.
 * aServices holds every registration so that stop() or the description service going away can
 * remove them all.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.Iterator;
import java.util.LinkedList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator is responsible for creating, registering as a service and removing
 * all registered service providers. This class can listen to platform
 * description service and register service providers when the platform is
 * ready.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Platform key used both when configuring the description service and as the key of every
     * service logic registration, so the two stay matched.
     */
    private static final String HW_PLATFORM_S1_APQ8064 = "HW_PLATFORM_S1_APQ8064";

    /**
     * EROM identifier given to configure and later to unconfigure; both must use the same value so
     * that stop() undoes what start() set.
     */
    private static final String EROM_1264_2309 = "1264-2309";

    /**
     * Registrations owned by this bundle. An empty list means nothing is registered, and
     * registerServices() relies on that as its guard; unregisterServices() empties it again.
     */
    private LinkedList<ServiceRegistration<?>> aServices
            = new LinkedList<ServiceRegistration<?>>();

    /**
     * @see BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(final BundleContext context) throws Exception {
        // The filter accepts only services published under the HWPlatformDescriptionService class
        // name, so serviceChanged() receives events for that service alone.
        Filter filter = FrameworkUtil.createFilter("("
                + Constants.OBJECTCLASS + "="
                + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup below, so a registration that happens right
        // after the lookup is still seen; if both paths succeed, the guard in registerServices()
        // stops duplicates.
        context.addServiceListener(this, filter.toString());

        // When no description service exists yet, nothing is registered here and the REGISTERED
        // event in serviceChanged() does the work later.
        if (setPlatformDescription(context)) {
            final ServiceLogicUtility slu = new ServiceLogicUtility(context);
            registerServices(slu);
        }
    }

    /**
     * @see BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
        // Listening stops first, so a late REGISTERED event cannot register factories again while
        // teardown runs.
        context.removeServiceListener(this);
        unregisterServices();
        // Unconfigures only when a description service is still present; otherwise nothing is
        // done.
        unsetPlatformDescription(context);
    }

    /**
     * Registers all the service providers.
     *
     * @param slu The service logic utility.
     */
    private void registerServices(final ServiceLogicUtility slu) {
        // Adds nothing when registrations already exist, for example when start() and a REGISTERED
        // event both found the service.
        if (aServices.isEmpty()) {
            // Each call adds one registration, keyed by platform and service type, whose factory
            // creates the named logic class; ten are added in total.
            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1APQ8064SU.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.UPDATE_CONTENT_REFRESH,
                    new DefaultServiceLogicFactory(S1APQ8064SUCR.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1APQ8064SUCE.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1APQ8064MSCL.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1APQ8064Refurbish.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1APQ8064Cust.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1APQ8064Activation.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.BOOT_UPDATE,
                    new DefaultServiceLogicFactory(S1APQ8064BootUpdate.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1APQ8064ETS.class)));

            aServices.add(slu.addServiceLogic(
                    HW_PLATFORM_S1_APQ8064,
                    ServiceType.QXDM,
                    new DefaultServiceLogicFactory(S1APQ8064QxDM.class)));
        }
    }

    /**
     * Sets the platform operating environment to the given
     * bundle context that has the corresponding the System
     * ROM information (EROM).
     * 
     * @param context Bundle context to evaluate.
     * @return True when configured, otherwise false.
     */
    private boolean setPlatformDescription(final BundleContext context) {
        boolean configured = false;
        // Returns a single reference, or null when no description service is registered.
        ServiceReference<HWPlatformDescriptionService> ref = context
                .getServiceReference(HWPlatformDescriptionService.class);
        if (ref != null) {
            HWPlatformDescriptionService hwpds = context.getService(ref);
            // Runs every time a reference is found, so a repeat REGISTERED event configures the
            // same EROM again.
            hwpds.configure(EROM_1264_2309, HW_PLATFORM_S1_APQ8064);
            // True only means a service was found and configure returned without throwing.
            configured = true;
        }
        return configured;
    }

    /**
     * Unsets the platform operating environment from the given bundle context
     * that has the corresponding the System ROM information (EROM).
     * 
     * @param context Bundle context to evaluate.
     */
    private void unsetPlatformDescription(final BundleContext context) {
        ServiceReference<HWPlatformDescriptionService> ref = context
                .getServiceReference(HWPlatformDescriptionService.class);
        if (ref != null) {
            HWPlatformDescriptionService hwpds = context.getService(ref);
            hwpds.unconfigure(EROM_1264_2309);
        }
    }

    /**
     * Unregisters all the services.
     */
    private void unregisterServices() {
        // Unregisters in insertion order; an exception from unregister leaves the list uncleared.
        for (Iterator<ServiceRegistration<?>> iter = aServices.iterator();
                iter.hasNext();) {
            ServiceRegistration<?> sr = iter.next();
            sr.unregister();
        }
        // Clearing resets the guard, so a later registerServices() call adds the full set again.
        aServices.clear();
    }

    /**
     * @see ServiceListener#serviceChanged(ServiceEvent)
     */
    @Override
    public void serviceChanged(final ServiceEvent event) {
        if (event.getType() == ServiceEvent.REGISTERED) {
            // The listener keeps no context, so the bundle context is fetched through the bundle
            // that loaded this class.
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                final ServiceLogicUtility slu = 
                        new ServiceLogicUtility(bundle.getBundleContext());
                registerServices(slu);
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // Removes the factories and empties the list, so a later REGISTERED event registers
            // them again.
            unregisterServices();
        }
    }
}
