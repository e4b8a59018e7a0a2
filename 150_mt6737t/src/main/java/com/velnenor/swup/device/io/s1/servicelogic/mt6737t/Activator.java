/*
 * Registers seven service logic factories for the HW_PLATFORM_S1_MT6737T platform once an
 * HWPlatformDescriptionService is available, and removes them when that service goes away or the
 * bundle stops. On start the bundle listens for that service type, then tries to configure it
 * directly; if that works, one factory is registered per service type. Later REGISTERED events
 * repeat the configure-and-register path, and UNREGISTERING events drop the registrations. The
 * registration list is the shared state: registration only runs while it is empty, so at most one
 * set exists until it is cleared.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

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
 * This is the activator class, which will run on bundle startup and handle
 * registration of the serving logic.
 */
public class Activator implements BundleActivator, ServiceListener
{
    /**
     * Holds the registrations made by registerServices; unregisterServices empties it so that a
     * later service arrival can register a fresh set.
     */
    private final List<ServiceRegistration<?>> aServices = new LinkedList<>();
    /**
     * The same value configures the description service and serves as the platform for each of the
     * seven registrations.
     */
    private static final String HW_PLATFORM_S1_MT6737T = "HW_PLATFORM_S1_MT6737T";
    /**
     * Key given to both configure and unconfigure, so stop undoes the entry that start or a
     * REGISTERED event set.
     */
    private static final String EROM_1306_5028 = "1306-5028";

    @Override
    public void start(final BundleContext context) throws InvalidSyntaxException
    {
        final StringBuilder filterString;

        // Builds an objectClass filter so that only events for HWPlatformDescriptionService reach
        // serviceChanged; createFilter throws InvalidSyntaxException if the text is malformed.
        filterString = new StringBuilder();
        filterString.append("(objectClass=");
        filterString.append(HWPlatformDescriptionService.class.getName());
        filterString.append(')');
        context.addServiceListener(this, FrameworkUtil.createFilter(filterString.toString()).toString());

        // The listener is added before this check, so a service registered just after it still
        // arrives as an event; if both paths succeed, the empty-list guard in registerServices
        // keeps a single set.
        if (setPlatformDescription(context))
        {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(final BundleContext context)
    {
        // The listener is removed first so that no REGISTERED event can re-register while the
        // registrations are being dropped.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    private void registerServices(final ServiceLogicUtility serviceLogicUtility)
    {
        // Skipped when registrations already exist; otherwise each of the seven service types gets
        // its own factory for its own class.
        if (aServices.isEmpty())
        {
            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6737T,
                                                              ServiceType.UPDATE,
                                                              new DefaultServiceLogicFactory(S1MT6737TSU.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6737T,
                                                              ServiceType.UPDATE_CONTENT_ERASE,
                                                              new DefaultServiceLogicFactory(S1MT6737TSUCE.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6737T,
                                                              ServiceType.MEM_STICK_CONTENT_LOAD,
                                                              new DefaultServiceLogicFactory(S1MT6737TMSCL.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6737T,
                                                              ServiceType.REFURBISH,
                                                              new DefaultServiceLogicFactory(S1MT6737TRefurbish.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6737T,
                                                              ServiceType.CUSTOMIZE,
                                                              new DefaultServiceLogicFactory(S1MT6737TCust.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6737T,
                                                              ServiceType.ACTIVATION,
                                                              new DefaultServiceLogicFactory(S1MT6737TActivation.class)));

            aServices.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_MT6737T,
                                                              ServiceType.THEFT_PROTECTION_UNLOCK,
                                                              new DefaultServiceLogicFactory(S1MT6737TTPU.class)));
        }
    }

    private boolean setPlatformDescription(final BundleContext context)
    {
        boolean rv = false;
        final ServiceReference hwServiceRef;

        // getServiceReference returns one reference, or null when no such service is registered;
        // in that case nothing is configured, and false tells the caller to skip registration.
        hwServiceRef = context.getServiceReference(HWPlatformDescriptionService.class);
        if (hwServiceRef != null)
        {
            final HWPlatformDescriptionService hwService;

            hwService = (HWPlatformDescriptionService) context.getService(hwServiceRef);
            hwService.configure(EROM_1306_5028, HW_PLATFORM_S1_MT6737T);
            rv = true;
        }
        return rv;
    }

    private void unsetPlatformDescription(final BundleContext context)
    {
        final ServiceReference hwServiceRef;

        hwServiceRef = context.getServiceReference(HWPlatformDescriptionService.class);
        // Without a description service there is nothing to unconfigure, so stop simply finishes.
        if (hwServiceRef != null)
        {
            ((HWPlatformDescriptionService) context.getService(hwServiceRef)).unconfigure(EROM_1306_5028);
        }
    }

    private void unregisterServices()
    {
        for (final ServiceRegistration<?> serviceRegistration : aServices)
        {
            serviceRegistration.unregister();
        }
        // Clearing the list lets registerServices add a new set on the next successful REGISTERED
        // event.
        aServices.clear();
    }

    @Override
    public void serviceChanged(final ServiceEvent event)
    {
        // Only REGISTERED and UNREGISTERING are handled; other event types, such as MODIFIED,
        // change nothing.
        if (event.getType() == ServiceEvent.REGISTERED)
        {
            final Bundle bundle;

            // The bundle context is looked up here because the one passed to start is not kept in
            // a field.
            bundle = FrameworkUtil.getBundle(this.getClass());
            if (setPlatformDescription(bundle.getBundleContext()))
            {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        }
        else if (event.getType() == ServiceEvent.UNREGISTERING)
        {
            // Unlike stop, this drops the registrations but does not call unconfigure.
            unregisterServices();
        }
    }

}
