/*
 * Registers seven service logic factories for one hardware platform id once a hardware-platform
 * description service is available, after first mapping five platform keys to that id on that
 * service. start subscribes to registration events for that service type before it tries to
 * configure it, so a description service that appears later triggers the same
 * configure-then-register path through serviceChanged. The registrations are kept in aServices,
 * which also guards against registering twice. stop and the UNREGISTERING event both unregister
 * the logics and empty the list, but only stop also removes the key mappings.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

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
 * This is the activator of the bundle, it registers the service logics.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Yukon eagle and seahawk type.
     */
    private static final String PLATFORM_KEY_YUKON_EAGLE_SEAHAWK = "YUKON_EAGLE/SEAHAWK";

    /**
     * Yukon wukong type.
     */
    private static final String PLATFORM_KEY_YUKON_WUKONG = "YUKON_WUKONG";

    /**
     * Yukon seagull type.
     */
    private static final String PLATFORM_KEY_YUKON_SEAGULL = "YUKON_SEAGULL";

    /**
     * Yukon tianchi type.
     */
    private static final String PLATFORM_KEY_YUKON_TIANCHI = "YUKON_TIANCHI";

    /**
     * Yukon flamingo type.
     */
    private static final String PLATFORM_KEY_YUKON_FLAMINGO = "YUKON_FLAMINGO";

    /**
     * The hardware platform to configure.
     */
    private static final String HW_PLATFORM_S1_MSM8x26 = "HW_PLATFORM_S1_MSM8x26";

    /**
     * The services this bundle has registered.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    /**
     * The listener is added before the immediate attempt, so a description service registered at
     * any point after this line is still seen. If a service appears between these two steps, both
     * paths run, and the isEmpty check in registerServices keeps the logics from being registered
     * twice.
     */
    @Override
    public void start(BundleContext pContext) throws Exception {
        // Matches only services registered under the HWPlatformDescriptionService interface name,
        // as (objectClass=<that name>). The filter is then turned back into a string because
        // addServiceListener takes the string form.
        Filter vFilter = FrameworkUtil.createFilter("("
            + Constants.OBJECTCLASS + "=" + HWPlatformDescriptionService.class.getName() + ")");
        pContext.addServiceListener(this, vFilter.toString());
        // This returns false when no description service is registered yet, and registration is
        // then left to serviceChanged.
        if (setPlatformDescription(pContext)) {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    /**
     * The listener is removed first, so a late REGISTERED event cannot register the logics again
     * while teardown runs.
     */
    @Override
    public void stop(BundleContext pContext) throws Exception {
        pContext.removeServiceListener(this);
        unregisterServices();
        // This has an effect only if the description service is still registered; otherwise
        // nothing is unconfigured.
        unsetPlatformDescription(pContext);
    }

    /**
     * Registers all services available.
     *
     * @param pUtility
     *            The utility that is used to register the services.
     */
    private void registerServices(ServiceLogicUtility pUtility) {
        // The list is empty only before the first registration or after unregisterServices has
        // cleared it, so repeated calls from start and serviceChanged add each logic once. Each
        // entry pairs the same hardware platform id with one service type and a factory for the
        // matching logic class.
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x26, ServiceType.UPDATE,
                new DefaultServiceLogicFactory(S1MSM8x26SU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x26, ServiceType.UPDATE_CONTENT_ERASE,
                new DefaultServiceLogicFactory(S1MSM8x26SUCE.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x26, ServiceType.MEM_STICK_CONTENT_LOAD,
                new DefaultServiceLogicFactory(S1MSM8x26MSCL.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x26, ServiceType.REFURBISH,
                new DefaultServiceLogicFactory(S1MSM8x26Refurbish.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x26, ServiceType.CUSTOMIZE,
                new DefaultServiceLogicFactory(S1MSM8x26Cust.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x26, ServiceType.ACTIVATION,
                new DefaultServiceLogicFactory(S1MSM8x26Activation.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8x26, ServiceType.EMBEDDED_TEST_SOFTWARE,
                new DefaultServiceLogicFactory(S1MSM8x26ETS.class)));
        }
    }

    /**
     * Set the platform description.
     *
     * @param pContext
     *            The bundle context to use.
     *
     * @return True if succeeded.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        // When several description services exist, this takes whichever reference the framework
        // returns; null means none is registered.
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);

            // Map each platform key to this hardware platform.
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_YUKON_EAGLE_SEAHAWK, HW_PLATFORM_S1_MSM8x26);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_YUKON_FLAMINGO, HW_PLATFORM_S1_MSM8x26);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_YUKON_SEAGULL, HW_PLATFORM_S1_MSM8x26);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_YUKON_TIANCHI, HW_PLATFORM_S1_MSM8x26);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY_YUKON_WUKONG, HW_PLATFORM_S1_MSM8x26);
            // True tells both callers, start and serviceChanged, that the logics may now be
            // registered.
            return true;
        }
        return false;
    }

    /**
     * Unsets the description of the hardware platform.
     *
     * @param pContext
     *            the context of this bundle.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);
            // These remove the same five keys that setPlatformDescription configures, so the two
            // lists must be changed together.
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_YUKON_EAGLE_SEAHAWK);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_YUKON_FLAMINGO);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_YUKON_SEAGULL);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_YUKON_TIANCHI);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY_YUKON_WUKONG);
        }
    }

    /**
     * Unregisters all registered services.
     */
    private void unregisterServices() {
        // Registrations are withdrawn in the order they were added. Clearing the list afterwards
        // reopens the isEmpty guard, so a later pass registers all seven again.
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    /**
     * Because of the filter given in start, this receives only events for
     * HWPlatformDescriptionService. It looks up the bundle's own context from this class, since it
     * has no BundleContext parameter.
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        // A REGISTERED event repeats the configure-then-register path of start. If the logics are
        // already registered, the five keys are still configured again, but registerServices adds
        // nothing.
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // On UNREGISTERING the logics are withdrawn but the keys are not unconfigured. Any
            // other event type, such as MODIFIED, is ignored.
            unregisterServices();
        }
    }
}
