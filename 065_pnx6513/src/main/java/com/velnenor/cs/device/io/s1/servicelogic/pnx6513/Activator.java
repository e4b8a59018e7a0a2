/*
 * Registers this platform's service logics with the OSGi framework, but only once a hardware
 * platform description service exists and has been configured with this bundle's identifier and
 * platform key. start listens for that service's events, then tries the setup at once;
 * serviceChanged repeats the setup when the service appears and drops the registrations when it
 * goes away. The shared state is the list of registrations. registerServices does nothing while
 * the list is non-empty, so setting up twice never registers duplicates. stop detaches the
 * listener before unregistering so no event can re-register during teardown.
 */
package com.velnenor.cs.device.io.s1.servicelogic.pnx6513;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;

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

public class Activator implements BundleActivator, ServiceListener {

    /**
     * Platform key given both to the description service and to every addServiceLogic call, which
     * ties the registered logics to the configured platform.
     */
    private final static String HW_PLATFORM_S1_PNX6513 = "HW_PLATFORM_S1_PNX6513";
    /**
     * Identifier passed to both configure and unconfigure; the two calls must use the same value
     * so stop removes exactly the entry start added.
     */
    private final static String EROM_1232_5160 = "1232-5160";
    /**
     * Registrations owned by this activator; an empty list means nothing is registered, which is
     * the guard registerServices checks.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();


    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception {

        // Builds an LDAP filter of the form (objectClass=<fully qualified name of
        // HWPlatformDescriptionService>), so the listener only hears about that service.
        StringBuilder b = new StringBuilder();
        b.append("(").append(Constants.OBJECTCLASS).append("=");
        b.append(HWPlatformDescriptionService.class.getName()).append(")");

        Filter filter = FrameworkUtil.createFilter(b.toString());
        // The listener is attached before the immediate check, so a description service registered
        // right afterwards is not missed; if both paths succeed, the second registerServices call
        // is a no-op.
        context.addServiceListener(this, filter.toString());

        // With no description service yet, nothing is registered here and serviceChanged does the
        // work once the service arrives.
        if (setPlatformDescription(context)) {
            ServiceLogicUtility s = new ServiceLogicUtility(context);
            registerServices(s);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Removing the listener first keeps a REGISTERED event from re-adding logics while they
        // are being torn down.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    /**
     * Register the service logics for this platform.
     *
     * @param s the service that is needed for the service logic in order to be able to create
     *            dynamic filters during registration.
     */
    private void registerServices(ServiceLogicUtility s) {

        if (aServices.isEmpty()) {
            // Five logics share the platform key and differ by ServiceType; each factory is built
            // from the implementing class, and each returned registration is kept for
            // unregisterServices.
            aServices.add(s.addServiceLogic(HW_PLATFORM_S1_PNX6513, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1PNX6513Activation.class)));

            aServices.add(s.addServiceLogic(HW_PLATFORM_S1_PNX6513,
                    ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH, new DefaultServiceLogicFactory(
                            S1PNX6513SUCR.class)));

            aServices.add(s.addServiceLogic(HW_PLATFORM_S1_PNX6513, ServiceType.SOFTWARE_UPDATE,
                    new DefaultServiceLogicFactory(S1PNX6513SU.class)));

            aServices.add(s.addServiceLogic(HW_PLATFORM_S1_PNX6513,
                    ServiceType.PHONE_LOCK_RESET, new DefaultServiceLogicFactory(
                            S1PNX6513PhoneLockReset.class)));

            aServices.add(s.addServiceLogic(HW_PLATFORM_S1_PNX6513, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1PNX6513CUST.class)));
        }
    }

    /**
     * Configure the platform description; returns true if the description service was available.
     */
    private boolean setPlatformDescription(BundleContext context) {
        boolean result = false;
        // Returns null when no description service is registered, in which case nothing is
        // configured and false is returned.
        ServiceReference serviceReference = context
                .getServiceReference(HWPlatformDescriptionService.class);
        if (serviceReference != null) {
            HWPlatformDescriptionService s = (HWPlatformDescriptionService) context
                    .getService(serviceReference);
            s.configure(EROM_1232_5160, HW_PLATFORM_S1_PNX6513);
            result = true;
        }
        return result;
    }

    /**
     * unconfigure the configuration
     */
    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference serviceReference = context
                .getServiceReference(HWPlatformDescriptionService.class);
        if (serviceReference != null) {
            HWPlatformDescriptionService s = (HWPlatformDescriptionService) context
                    .getService(serviceReference);
            // Removes only the entry for this bundle's identifier; if the description service is
            // gone, there is nothing to unconfigure.
            s.unconfigure(EROM_1232_5160);
        }
    }

    /**
     * Unregister all services registered by this implementation.
     */
    private void unregisterServices() {
        for (Iterator<ServiceRegistration<?>> i = aServices.iterator(); i.hasNext();) {
            ServiceRegistration<?> r = i.next();
            r.unregister();
        }
        // Clearing the list lets a later REGISTERED event register the logics again.
        aServices.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serviceChanged(ServiceEvent event) {
        // The listener filter limits events to the description service; MODIFIED events match
        // neither branch and are ignored.
        if (event.getType() == ServiceEvent.REGISTERED) {
            // The event carries no BundleContext, so it is fetched through the bundle that loaded
            // this class.
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                ServiceLogicUtility s = new ServiceLogicUtility(bundle.getBundleContext());
                registerServices(s);
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            unregisterServices();
        }
    }
}
