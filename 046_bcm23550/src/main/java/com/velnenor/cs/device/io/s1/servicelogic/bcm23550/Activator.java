/*
 * Registers this platform's update service logics once a hardware platform description service is
 * available. On start it listens for that service and, if one is already registered, sets this
 * platform's description in it and adds two service logic factories, one for a plain update and
 * one for an update with content refresh. A later registration of the description service repeats
 * the same two steps. Removal of the description service unregisters the service logics. On stop
 * the listener is removed, the service logics are unregistered and the platform key is
 * unconfigured, in that order.
 */
package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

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

public class Activator implements BundleActivator, ServiceListener {

    /** Identifier of the platform. */
    private static final String PLATFORM_KEY = "BCM23550";
    /** Identifier of the platform. */
    private static final String HW_PLATFORM_S1_BCM23550 = "HW_PLATFORM_S1_BCM23550";

    /** Service registrations. */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext pContext) throws Exception {
        // listen for service registrations so we can register the platform
        Filter vFilter =
                FrameworkUtil.createFilter("(objectClass="
                        + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup below, so a description service registered after
        // the lookup is still handled by serviceChanged.
        pContext.addServiceListener(this, vFilter.toString());

        // Nothing is registered when no description service exists yet; the listener then does it
        // later.
        if (setPlatformDescription(pContext)) {
            // register the services
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    @Override
    public void stop(BundleContext pContext) throws Exception {
        // Removing the listener first stops events from re-registering the service logics while
        // they are being unregistered.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Register the services.
     * 
     * @param pUtility
     *            Utility for service logic.
     */
    private void registerServices(ServiceLogicUtility pUtility) {
        // Start and serviceChanged can both reach this point, so the empty-list check keeps the
        // two factories from being added twice.
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_BCM23550, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1BCM23550SU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_BCM23550, ServiceType.UPDATE_CONTENT_REFRESH,
                    new DefaultServiceLogicFactory(S1BCM23550SUCR.class)));
        }
    }

    /**
     * Set the platform description.
     * 
     * @param pContext
     *            Bundle context.
     * @return True if successful, false if not.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);
        // getServiceReference returns null when no description service is registered, which gives
        // the false result.
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);

            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_BCM23550);
            return true;
        }
        return false;
    }

    /**
     * Unset the platform description.
     * 
     * @param pContext
     *            Bundle context.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
                pContext.getServiceReference(HWPlatformDescriptionService.class);

        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                    pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
        }
    }

    /**
     * Unregister the services.
     */
    private void unregisterServices() {
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        // The filter limits events to description services; other event types, such as MODIFIED,
        // are ignored.
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The listener keeps no context of its own, so it takes the bundle's context from the
            // class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }
    }
}
