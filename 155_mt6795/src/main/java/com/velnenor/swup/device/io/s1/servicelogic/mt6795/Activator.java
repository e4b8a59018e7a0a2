/*
 * Hooks the mt6795 service logic into OSGi once a hardware platform description service is
 * available. start first registers this object as a listener filtered on that service's class and
 * then tries the setup at once: it configures the first reference found with the constant pair and
 * adds seven service logic factories, all under the same platform key. serviceChanged repeats the
 * setup on REGISTERED events and withdraws the factories on UNREGISTERING events. The aServices
 * list is the state shared by these paths. stop removes the listener, unregisters the factories
 * and only then unconfigures the description.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6795;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.swup.device.io.s1.servicelogic.mt6755.S1MT6755SUCE;
import com.velnenor.swup.device.io.s1.servicelogic.mt6755.S1MT6755TPU;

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
 * Publishes service logic implementations for the mt6795 type.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Key given to configure in setPlatformDescription and to unconfigure in
     * unsetPlatformDescription; both must use the same string so that stop undoes what start set.
     */
    private static final String EROM_1295_0246 = "1295-0246";
    /**
     * Platform key used both when configuring the description service and in every addServiceLogic
     * call, which ties each registered factory to this platform.
     */
    private static final String HW_PLATFORM_S1_MT6795 = "HW_PLATFORM_S1_MT6795";

    /**
     * Holds the registrations made by registerServices; an empty list means nothing is registered,
     * and registerServices uses that as its guard.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    /**
     * Register service logic implementations to the OSGi.
     */
    private void registerServices(ServiceLogicUtility aUtility) {
        // Keeps registrations from doubling when serviceChanged runs the setup again after start
        // has already registered, for example when a second description service is registered.
        if (aServices.isEmpty()) {
            aServices.add(aUtility.addServiceLogic(HW_PLATFORM_S1_MT6795, ServiceType.UPDATE,
                new DefaultServiceLogicFactory(S1MT6795SU.class)));
            // Content erase and theft protection unlock reuse the mt6755 classes; the other five
            // service types use mt6795 classes from this package.
            aServices.add(aUtility.addServiceLogic(HW_PLATFORM_S1_MT6795,
                                                   ServiceType.UPDATE_CONTENT_ERASE,
                                                   new DefaultServiceLogicFactory(S1MT6755SUCE.class)));
            aServices
                .add(aUtility.addServiceLogic(HW_PLATFORM_S1_MT6795,
                                              ServiceType.MEM_STICK_CONTENT_LOAD,
                                              new DefaultServiceLogicFactory(S1MT6795MSCL.class)));
            aServices.add(aUtility.addServiceLogic(HW_PLATFORM_S1_MT6795,
                                                   ServiceType.REFURBISH,
                                                   new DefaultServiceLogicFactory(S1MT6795Refurbish.class)));
            aServices.add(aUtility.addServiceLogic(HW_PLATFORM_S1_MT6795,
                                                   ServiceType.CUSTOMIZE,
                                                   new DefaultServiceLogicFactory(S1MT6795Cust.class)));
            aServices.add(aUtility.addServiceLogic(HW_PLATFORM_S1_MT6795,
                                                   ServiceType.ACTIVATION,
                                                   new DefaultServiceLogicFactory(S1MT6795Activation.class)));
            aServices.add(aUtility.addServiceLogic(HW_PLATFORM_S1_MT6795,
                                                   ServiceType.THEFT_PROTECTION_UNLOCK,
                                                   new DefaultServiceLogicFactory(S1MT6755TPU.class)));
        }
    }

    /**
     * Set the platform description in the OSGi service.
     *
     * @param aContext
     *            The bundle's context
     * @return true if the platform description has been successfully set, otherwise false
     */
    private boolean setPlatformDescription(BundleContext aContext) {
        // Takes whichever single reference the framework returns. Returning false when none exists
        // makes start leave registration to serviceChanged.
        ServiceReference<HWPlatformDescriptionService> ref = aContext
            .getServiceReference(HWPlatformDescriptionService.class);
        boolean isSet = false;
        if (ref != null) {
            HWPlatformDescriptionService hpds = aContext.getService(ref);
            hpds.configure(EROM_1295_0246, HW_PLATFORM_S1_MT6795);
            isSet = true;
        }
        return isSet;
    }

    /**
     * Unset the platform description from the OSGi service.
     *
     * @param aContext
     *            The bundle's context
     */
    private void unsetPlatformDescription(BundleContext aContext) {
        ServiceReference<HWPlatformDescriptionService> ref = aContext
            .getServiceReference(HWPlatformDescriptionService.class);
        if (ref != null) {
            HWPlatformDescriptionService hpds = aContext.getService(ref);
            hpds.unconfigure(EROM_1295_0246);
        }
    }

    /**
     * Unregister services with the OSGi.
     */
    private void unregisterServices() {
        for (ServiceRegistration<?> service : aServices) {
            service.unregister();
        }
        // Clearing the list reopens the guard in registerServices, so a later REGISTERED event can
        // register the factories again.
        aServices.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext aContext) throws InvalidSyntaxException {

        // Builds an LDAP filter of the form (objectClass=<fully qualified class name>).
        // createFilter checks its syntax and throws InvalidSyntaxException on bad input before the
        // string form is handed to addServiceListener.
        String filter = new StringBuilder().append("(objectClass=")
            .append(HWPlatformDescriptionService.class.getName())
            .append(")")
            .toString();
        // The listener is added before the first attempt, so a description service registered
        // between the check and the listener call still produces an event.
        aContext.addServiceListener(this, FrameworkUtil.createFilter(filter).toString());
        if (setPlatformDescription(aContext)) {
            ServiceLogicUtility serviceUtility = new ServiceLogicUtility(aContext);
            registerServices(serviceUtility);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext aContext) {
        // Removing the listener first stops a REGISTERED event from registering factories again
        // while teardown is running.
        aContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(aContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serviceChanged(ServiceEvent aEvent) {
        if (aEvent.getType() == ServiceEvent.REGISTERED) {
            // The event carries no bundle context, so the context is taken from the bundle that
            // loaded this class; setPlatformDescription then looks up a reference itself rather
            // than using the one in the event.
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        } else if (aEvent.getType() == ServiceEvent.UNREGISTERING) {
            // On UNREGISTERING only the factories are withdrawn; the description is not
            // unconfigured here. Event types other than these two, such as MODIFIED, are ignored.
            unregisterServices();
        }
    }
}
