/*
 * Registers nine service logic factories under the HW_PLATFORM_S1_MSM8960 platform id, but only
 * once a HWPlatformDescriptionService exists and has mapped two eROM identifiers to that id. start
 * subscribes to events for that service type and then tries to configure and register at once.
 * serviceChanged retries when such a service registers and drops the registrations when it
 * unregisters. aServices holds the shared state: registerServices fills it only when empty and
 * unregisterServices empties it. stop removes the listener first, then unregisters, then removes
 * the eROM mappings.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8960;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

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
 * Handle the context for the msm8960 service logic bundle. This bundle
 * contains all the services for the msm8960 product.
 */
public class Activator implements BundleActivator, ServiceListener {
    /** OSGi HW Platform Service id **/
    public static final String HW_PLATFORM_S1_MSM8960 = "HW_PLATFORM_S1_MSM8960";

    /**
     * Both eROM identifiers are mapped to the same platform id in setPlatformDescription and
     * removed in unsetPlatformDescription, so an identifier added here must be handled in both
     * methods.
     */
    private static final String EROM_1255_9860 = "1255-9860";
    private static final String EROM_1264_2289 = "1264-2289";

    /**
     * Holds every registration made by registerServices, so that unregisterServices can undo them;
     * an empty list means nothing is registered.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(final BundleContext context) throws Exception {

        // Listen to the hw platform service to know when it changes status
        context.addServiceListener(this, FrameworkUtil.createFilter("(objectClass=" + HWPlatformDescriptionService.class.getName() + ")").toString());

        // The listener is added before this check, so a platform service that appears later still
        // leads to registration through serviceChanged. If none exists yet, nothing is registered
        // here.
        if (setPlatformDescription(context)) {
            ServiceLogicUtility utils = new ServiceLogicUtility(context);
            registerServices(utils);
        }
    }

    @Override
    public void stop(final BundleContext context) throws Exception {

        // Removing the listener first stops a REGISTERED event from re-registering services while
        // they are being torn down.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    /**
     * Each addServiceLogic result is kept for unregistering. The isEmpty guard turns a second call
     * into a no-op, for example when start and a REGISTERED event both get here, so no type is
     * registered twice.
     */
    private void registerServices(ServiceLogicUtility utility) {

        if(aServices.isEmpty()){

            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.UPDATE, new DefaultServiceLogicFactory(S1MSM8960SU.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.UPDATE_CONTENT_REFRESH, new DefaultServiceLogicFactory(S1MSM8960SUCR.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.MEM_STICK_CONTENT_LOAD, new DefaultServiceLogicFactory(S1MSM8960MSCL.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.REFURBISH, new DefaultServiceLogicFactory(S1MSM8960Refurbish.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.CUSTOMIZE, new DefaultServiceLogicFactory(S1MSM8960Cust.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.ACTIVATION, new DefaultServiceLogicFactory(S1MSM8960Activation.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.BOOT_UPDATE, new DefaultServiceLogicFactory(S1MSM8960BootUpdate.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.EMBEDDED_TEST_SOFTWARE, new DefaultServiceLogicFactory(S1MSM8960ETS.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960,
                           ServiceType.QXDM, new DefaultServiceLogicFactory(S1MSM8960QxDM.class)));
        }
    }

    /**
     * Returns false and configures nothing when no HWPlatformDescriptionService is registered;
     * otherwise maps both eROM identifiers to the platform id and returns true.
     */
    private boolean setPlatformDescription(BundleContext context) {

        // Set up the eROM configuration
        boolean configured = false;
        ServiceReference<HWPlatformDescriptionService> hwplatformdescriptorref =
                context.getServiceReference(HWPlatformDescriptionService.class);
        if (hwplatformdescriptorref != null) {
            HWPlatformDescriptionService hwplatformdescriptor = context.getService(hwplatformdescriptorref);
            hwplatformdescriptor.configure(EROM_1255_9860, HW_PLATFORM_S1_MSM8960);
            hwplatformdescriptor.configure(EROM_1264_2289, HW_PLATFORM_S1_MSM8960);

            configured = true;
        }

        return configured;
    }

    private void unsetPlatformDescription(BundleContext context) {

        // Remove the eROM configuration
        ServiceReference<HWPlatformDescriptionService> hwplatformdescriptorref = context
            .getServiceReference(HWPlatformDescriptionService.class);
        // With no platform service registered the mappings are left as they are and the method
        // returns silently.
        if (hwplatformdescriptorref != null) {
            HWPlatformDescriptionService hwplatformdescriptor = context.getService(hwplatformdescriptorref);
            hwplatformdescriptor.unconfigure(EROM_1255_9860);
            hwplatformdescriptor.unconfigure(EROM_1264_2289);
        }
    }

    /**
     * Unregisters in insertion order and then clears the list, so a later registerServices finds
     * it empty and registers again.
     */
    private void unregisterServices() {

        for (Iterator<ServiceRegistration<?> > iter = aServices.iterator(); iter.hasNext();) {
            ServiceRegistration<?> reg = iter.next();
            reg.unregister();
        }
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event) {

        // The filter from start limits events to HWPlatformDescriptionService; other event types
        // such as MODIFIED fall through both branches. The bundle context comes from FrameworkUtil
        // because the listener keeps no context of its own. UNREGISTERING drops the registrations
        // but leaves the eROM mappings in place.
        if (event.getType() == ServiceEvent.REGISTERED) {
            // Register the services
            final Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }

        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // Unregister so it does not keep an (invalid) reference on the service
            unregisterServices();
        }
    }
}
