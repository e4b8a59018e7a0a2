package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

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
 * Registers the S1 MSM8994 service logics with the platform description service, and removes them
 * again. Registration can happen in start or later from serviceChanged, depending on when the
 * platform description service appears.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * EROM number passed to configure and unconfigure. Both calls must use the same value, or the
     * description set at start is never removed.
     */
    private static final String EROM_1289_5620 = "1289-5620";
    /**
     * Platform name used for configure and as the key of every service logic registration below.
     */
    private static final String HW_PLATFORM_S1_MSM8994 = "HW_PLATFORM_S1_MSM8994";

    /**
     * Registrations owned by this bundle. It is empty whenever the service logics are not
     * registered, and registerServices relies on that emptiness to avoid registering twice.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    public void start(BundleContext context) throws InvalidSyntaxException {

        /**
         * This Bundle is depending on the platform description service.
         *
         * If the platform description service wouldn't exist and it gets available after this bundle has started you won't be
         * notified.
         *
         * Therefore you need to add a service listener that listens for service registrations of that service.
         */
        context.addServiceListener(this,
                                       FrameworkUtil.createFilter("(objectClass="+ HWPlatformDescriptionService.class.getName()+")").toString());

        // The listener is added first so that a registration of the service between this lookup
        // and the end of start is still seen. A duplicate trigger from both paths is absorbed by
        // the emptiness check in registerServices.
        boolean success = setPlatformDescription(context);

        /**
         * If the platform description service was available, the service logic can be registered right away.
         * Otherwise registration waits for the service listener.
         */
        if(success) {
            ServiceLogicUtility serviceLogicUtility = new ServiceLogicUtility(context);
            registerServices(serviceLogicUtility);
        }
    }

    /**
     * The listener is removed first so that an event during teardown cannot register the service
     * logics again after they are unregistered.
     */
    public void stop(BundleContext context) {

        context.removeServiceListener(this);
        unregisterServices();
        // Runs only if the platform description service is still present; otherwise nothing is
        // unconfigured.
        unsetPlatformDescription(context);
    }

    /**
     * Registers every service type for this platform, doing nothing if registrations already
     * exist. A partial failure leaves the earlier entries in aServices, so a later call will not
     * retry the rest.
     */
    private void registerServices(ServiceLogicUtility serviceLogicUtility) {
        if (aServices.isEmpty()) {

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MSM8994SU.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MSM8994SUCE.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MSM8994MSCL.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MSM8994Refurbish.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM8994Cust.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM8994Activation.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM8994ETS.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(S1MSM8994TPU.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.QXDM,
                    new DefaultServiceLogicFactory(S1MSM8994QxDM.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.DIAG,
                    new DefaultServiceLogicFactory(S1MSM8994Diag.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.SET_HW_COLOR_ID,
                    new DefaultServiceLogicFactory(S1MSM8994SetHWColorId.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.AGED_BATTERY_RESET,
                    new DefaultServiceLogicFactory(S1MSM8994AgedBatteryReset.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(S1MSM8994TAM.class)));

            // Enable and disable share S1MSM8994TAM, so that class must tell the two service types
            // apart itself.
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(S1MSM8994TAM.class)));

            // Three service types map to S1MSM8994QxDM, which must handle all of them.
            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                    new DefaultServiceLogicFactory(S1MSM8994QxDM.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8994,
                    ServiceType.QXDM_AND_USB_DISABLE,
                    new DefaultServiceLogicFactory(S1MSM8994QxDM.class)));
        }
    }

    /**
     * Configures the platform description if the service is currently registered. Returns false
     * when it is absent, and registration is then left to serviceChanged.
     */
    private boolean setPlatformDescription(BundleContext context) {
        /**
         * Retrieving an instance of the platform description service if the service was registered.
         */
        ServiceReference<HWPlatformDescriptionService> sr = context.getServiceReference(HWPlatformDescriptionService.class);
        if (sr != null) {
            // The service is obtained without a matching ungetService, so each call adds another
            // use of it.
            HWPlatformDescriptionService service = context.getService(sr);

            /**
             * If we get the instance it's now time to register our platform description. I.e. the EROM number and PLATFORM name.
             */
            service.configure(EROM_1289_5620, HW_PLATFORM_S1_MSM8994);
            return true;
        }
        return false;
    }

    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference<HWPlatformDescriptionService> sr = context.getServiceReference(HWPlatformDescriptionService.class);
        if (sr != null) {
            HWPlatformDescriptionService service = context.getService(sr);
            // Only the EROM number identifies what to remove; the platform name is not needed
            // here.
            service.unconfigure(EROM_1289_5620);
        }
    }

    /**
     * Unregisters all stored registrations and empties the list, which lets a later REGISTERED
     * event register them again.
     */
    private void unregisterServices() {
        for(Iterator<ServiceRegistration<?>> iter = aServices.iterator(); iter.hasNext(); ) {
            ServiceRegistration<?> sr = iter.next();
            sr.unregister();
        }
        aServices.clear();
    }

    /**
     * Called when the platform description service is registered or unregistered.
     *
     * On registration the platform description is set and the service logic registered; on unregistration
     * the service logic is removed.
     */
    public void serviceChanged(ServiceEvent event) {

        // The listener filter limits events to HWPlatformDescriptionService, so no further type
        // check is needed here.
        if (event.getType() == ServiceEvent.REGISTERED) {
            /**
             * Getting the BundleContext for our bundle first by getting a reference to the Bundle instance
             * and then getting the context for it.
             */
            Bundle bundle = FrameworkUtil.getBundle(this.getClass());
            // The context is fetched from the bundle because the one given to start is not stored.
            BundleContext context = bundle.getBundleContext();

            /**
             * Registering the platform description was not done when the bundle started as the platform descriptions
             * weren't available yet. Now it's time to register ours, we can now do that as we have the EROM number and
             * PLATFORM identifier available.
             */
            if (setPlatformDescription(context)) {
                ServiceLogicUtility serviceLogicUtility = new ServiceLogicUtility(context);
                registerServices(serviceLogicUtility);
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // The platform description is not unconfigured here, since the service going away
            // takes that state with it.
            unregisterServices();
        }
    }
}
