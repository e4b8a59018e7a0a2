/*
 * Ties two update service logics to a hardware platform description service. The listener is
 * registered first, so a description service that appears later still drives setup through
 * serviceChanged. Whenever a description service is found, it is configured with the platform key
 * and the two factories are registered. When one unregisters, the factories are removed. Stopping
 * reverses both steps and unconfigures the description service.
 */
package com.velnenor.cs.device.io.s1.servicelogic.bcm23550;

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

public class Activator implements BundleActivator, ServiceListener
{
    private static final String HW_PLATFORM_S1_BCM23550 = "HW_PLATFORM_S1_BCM23550";
    /**
     * Identifier passed with the platform key to configure and, alone, to unconfigure, so both
     * calls must use the same value.
     */
    private static final String EROM_1286_0320 = "1286-0320";

    /**
     * Registrations made by registerServices; an empty list means none are active and lets
     * registration run again.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext context) throws Exception
    {
        context.addServiceListener(this, FrameworkUtil.createFilter(
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")")
                .toString());

        // With no description service yet, registration waits for a REGISTERED event delivered to
        // serviceChanged.
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        context.removeServiceListener(this);

        unregisterServices();
        unsetPlatformDescription(context);
    }

    @SuppressWarnings("unchecked")
    private void registerServices(ServiceLogicUtility utility)
    {
        // Both start and serviceChanged reach here, so the emptiness check keeps a repeated event
        // from registering the factories twice.
        if (aServices.isEmpty()) {
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_BCM23550, ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1BCM23550SU.class)));
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_BCM23550, ServiceType.UPDATE_CONTENT_REFRESH,
                    new DefaultServiceLogicFactory(S1BCM23550SUCR.class)));
        }
    }

    private boolean setPlatformDescription(BundleContext context)
    {
        // Null when no description service is registered, in which case nothing is configured and
        // false is returned.
        ServiceReference reference = context.getServiceReference(HWPlatformDescriptionService.class);
        if (reference != null) {
            HWPlatformDescriptionService desc = (HWPlatformDescriptionService) context.getService(reference);
            desc.configure(EROM_1286_0320, HW_PLATFORM_S1_BCM23550);
            return true;
        }
        else {
            return false;
        }
    }

    private void unsetPlatformDescription(BundleContext context)
    {
        ServiceReference reference = context.getServiceReference(HWPlatformDescriptionService.class);
        if (reference != null) {
            HWPlatformDescriptionService desc = (HWPlatformDescriptionService) context.getService(reference);
            desc.unconfigure(EROM_1286_0320);
        }
    }

    private void unregisterServices()
    {
        for (@SuppressWarnings("rawtypes")
        Iterator iterator = aServices.iterator(); iterator.hasNext();) {
            ServiceRegistration<?> service = (ServiceRegistration<?>) iterator.next();
            service.unregister();
        }
        // Clearing lets a later registerServices pass its emptiness check.
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event)
    {
        if (event.getType() == ServiceEvent.REGISTERED) {
            // No context is kept from start, so the bundle's own context is looked up each time.
            Bundle bundle = FrameworkUtil.getBundle(this.getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // Only the factories are removed here; the platform description is not unconfigured.
            unregisterServices();
        }
    }
}
