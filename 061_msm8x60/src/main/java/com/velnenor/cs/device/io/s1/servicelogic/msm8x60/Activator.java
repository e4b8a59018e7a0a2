/*
 * Registers the service-logic factories for one hardware platform key once a
 * HWPlatformDescriptionService is present, and withdraws them when that service goes away or the
 * bundle stops. start installs a listener filtered on that service's object class, then configures
 * the description service at once if it can be found. When it can't, a later REGISTERED event runs
 * the same configure-then-register pair. The aServices list is shared by start, the listener and
 * stop, and it serves as the "registered" flag: registerServices fills it only while it is empty,
 * and unregisterServices empties it.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x60;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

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
 * Bundle activator for MSM 8x60 pack.
 *
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Platform key passed both to the description service's configure and to every addServiceLogic
     * call, so the registered logics are tied to the platform being configured here.
     */
    private static final String HW_PLATFORM_S1_MSM8x60 = "HW_PLATFORM_S1_MSM8x60";
    /**
     * Key given to configure and again to unconfigure, so the entry made at start is the one
     * removed at stop.
     */
    private static final String EROM_1247_3874 = "1247-3874";

    /**
     * Registrations returned by addServiceLogic, kept so they can be unregistered later; while the
     * list is non-empty, registerServices adds nothing.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext context) throws Exception {
        // The listener is added before the first lookup, so a description service that registers
        // in between is still handled; if both paths run, the isEmpty guard keeps the second call
        // from adding duplicates.
        context.addServiceListener(
                this,
                FrameworkUtil.createFilter(
                        "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")")
                        .toString());

        // If no description service exists yet, setPlatformDescription returns false and nothing
        // is registered until the listener sees a REGISTERED event.
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The listener is removed first, so no REGISTERED event can re-add logics while teardown
        // runs.
        context.removeServiceListener(this);
        unregisterServices();
        // unconfigure only runs if a description service can still be looked up; otherwise this
        // step does nothing.
        unsetPlatformDescription(context);
    }

    /**
     * Registers the available services.
     *
     * @param aServiceLogicUtility the service logic utility
     */
    private void registerServices(ServiceLogicUtility aServiceLogicUtility) {
        // The empty check stops a second start or a repeated REGISTERED event from registering the
        // same ten service types twice.
        if (aServices.isEmpty()) {
            // Each call pairs the platform key with one ServiceType and a factory for the class
            // that carries out that service; the returned registration is kept for
            // unregisterServices.
            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MSM8x60SU.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.UPDATE_CONTENT_REFRESH,
                    new DefaultServiceLogicFactory(S1MSM8x60SUCR.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MSM8x60MSCL.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MSM8x60Refurbish.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM8x60Cust.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM8x60Activation.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.BOOT_UPDATE,
                    new DefaultServiceLogicFactory(S1MSM8x60BootUpdate.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM8x60ETS.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.QXDM,
                    new DefaultServiceLogicFactory(S1MSM8x60QxDM.class)));

            aServices.add(aServiceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8x60,
                    ServiceType.UPDATE_PRODUCT_ID,
                    new DefaultServiceLogicFactory(S1MSM8x60UpdateProductId.class)));
        }
    }

    /**
     * Set HW Platform Description.
     *
     * @param context the bundle context
     * @return true if successful
     */
    private boolean setPlatformDescription(BundleContext context) {
        // getServiceReference returns null when no matching service is registered; then nothing is
        // configured and the method returns false.
        ServiceReference ref = context.getServiceReference(HWPlatformDescriptionService.class);
        if (ref != null) {
            ((HWPlatformDescriptionService) context.getService(ref)).configure(
                    EROM_1247_3874,
                    HW_PLATFORM_S1_MSM8x60);
            return true;
        }

        return false;
    }

    /**
     * Unset HW Platform Description in service.
     *
     * @param context the bundle context
     */
    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference ref = context.getServiceReference(HWPlatformDescriptionService.class);
        if (ref != null) {
            ((HWPlatformDescriptionService) context.getService(ref)).unconfigure(EROM_1247_3874);
        }
    }

    /**
     * Unregister services.
     */
    private void unregisterServices() {
        // Each stored registration is unregistered in the order it was added.
        for (ServiceRegistration serviceRegistration : aServices) {
            serviceRegistration.unregister();
        }
        // Clearing the list lets the next successful setPlatformDescription register everything
        // again.
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event) {
        // Only REGISTERED and UNREGISTERING are acted on; any other event type, such as MODIFIED,
        // is ignored.
        if (event.getType() == ServiceEvent.REGISTERED) {
            // serviceChanged gets no BundleContext, so this bundle's own context is fetched
            // through FrameworkUtil.
            Bundle thisBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(thisBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(thisBundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // Only the service logics are withdrawn here; unconfigure is called only from stop.
            unregisterServices();
        }

    }

}
