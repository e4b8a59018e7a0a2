/*
 * Publishes the SDM630 service logics to the OSGi framework only while a hardware platform
 * description service is present, and withdraws them when none is left. Both start and
 * serviceChanged first configure a platform description service with the EROM id and platform key,
 * and register the service logics only if that succeeds. The aServices list is state shared by
 * every path: it holds the live registrations, and its emptiness is the guard that stops a second
 * registration. On UNREGISTERING, a remaining platform service is reconfigured, and the logics are
 * removed only when no other one exists; stop removes the listener, the registrations and the
 * configuration, in that order.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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

public class Activator implements BundleActivator, ServiceListener {
    /**
     * Key passed to configure and used for every addServiceLogic call, so registered logics are
     * bound to the platform that configure declared; both uses must keep the same value.
     */
    private static final String HW_PLATFORM_FXT_SDM630 = "HW_PLATFORM_FXT_SDM630";
    /**
     * Id passed to configure and to unconfigure; unconfigure undoes the configuration only because
     * it receives the same value.
     */
    private static final String EROM_1310_0301 = "1310-0301";

    /**
     * Registrations owned by this activator; a non-empty list means the logics are live, and only
     * unregisterServices empties it.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext context) throws InvalidSyntaxException {
        // The listener is added before the immediate lookup, so a platform service that registers
        // after the lookup still fires REGISTERED and triggers registration; the filter limits
        // events to services published under the platform description interface name.
        context.addServiceListener(this, FrameworkUtil.createFilter(
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")").toString());
        // If no platform service exists yet, nothing is registered here and the REGISTERED event
        // does the work later.
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(BundleContext context) {
        // The listener goes first so that no event can re-register logics while teardown runs.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    private void registerServices(ServiceLogicUtility utility) {
        // Guard against double registration: a REGISTERED event after start, or a second platform
        // service, finds the list non-empty and adds nothing until unregisterServices clears it.
        if (aServices.isEmpty()) {
            // Each call binds one ServiceType to a factory for a logic class under the platform
            // key; there are 16 registrations in all, made from 13 classes.
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.UPDATE,
                            new DefaultServiceLogicFactory(FXTSDM630SU.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.UPDATE_CONTENT_ERASE,
                            new DefaultServiceLogicFactory(FXTSDM630SUCE.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.MEM_STICK_CONTENT_LOAD,
                            new DefaultServiceLogicFactory(FXTSDM630MSCL.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.REFURBISH,
                            new DefaultServiceLogicFactory(FXTSDM630Refurbish.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.CUSTOMIZE,
                            new DefaultServiceLogicFactory(FXTSDM630Cust.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.ACTIVATION,
                            new DefaultServiceLogicFactory(FXTSDM630Activation.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.EMBEDDED_TEST_SOFTWARE,
                            new DefaultServiceLogicFactory(FXTSDM630ETS.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.THEFT_PROTECTION_UNLOCK,
                            new DefaultServiceLogicFactory(FXTSDM630TPU.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.SET_HW_COLOR_ID,
                            new DefaultServiceLogicFactory(FXTSDM630SetHWColorId.class)));
            aServices
                    .add(utility.addServiceLogic(
                            Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.AGED_BATTERY_RESET,
                            new DefaultServiceLogicFactory(FXTSDM630AgedBatteryReset.class)));
            aServices
                    .add(utility
                            .addServiceLogic(Activator.HW_PLATFORM_FXT_SDM630,
                                    ServiceType.QXDM,
                                    new DefaultServiceLogicFactory(FXTSDM630QxDM.class)));
            // FXTSDM630QxDM also serves QXDM and QXDM_AND_USB_DISABLE, and FXTSDM630TAM serves
            // both type approval types, so any difference between those service types has to be
            // decided inside those classes.
            aServices.add(utility.addServiceLogic(
                    Activator.HW_PLATFORM_FXT_SDM630,
                    ServiceType.QXDM_AND_USB_ENABLE_ONCE,
                    new DefaultServiceLogicFactory(FXTSDM630QxDM.class)));
            aServices.add(utility.addServiceLogic(
                    Activator.HW_PLATFORM_FXT_SDM630,
                    ServiceType.QXDM_AND_USB_DISABLE,
                    new DefaultServiceLogicFactory(FXTSDM630QxDM.class)));
            aServices.add(utility.addServiceLogic(
                    Activator.HW_PLATFORM_FXT_SDM630,
                    ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                    new DefaultServiceLogicFactory(FXTSDM630TAM.class)));
            aServices.add(utility.addServiceLogic(
                    Activator.HW_PLATFORM_FXT_SDM630,
                    ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                    new DefaultServiceLogicFactory(FXTSDM630TAM.class)));
            aServices
                    .add(utility.addServiceLogic(Activator.HW_PLATFORM_FXT_SDM630,
                            ServiceType.FIRMWARE_UPDATE,
                            new DefaultServiceLogicFactory(FXTSDM630FWU.class)));

        }
    }

    /**
     * Looks up a single platform service reference, configures that service, and returns true; it
     * returns false without side effects when no reference is found, which callers use to skip
     * registration.
     */
    private boolean setPlatformDescription(BundleContext context) {
        ServiceReference reference = context
                .getServiceReference(HWPlatformDescriptionService.class);
        if (reference != null) {
            ((HWPlatformDescriptionService) context.getService(reference)).configure(EROM_1310_0301,
                    Activator.HW_PLATFORM_FXT_SDM630);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same lookup as setPlatformDescription; with no platform service present there is nothing to
     * unconfigure and the call does nothing.
     */
    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference reference = context
                .getServiceReference(HWPlatformDescriptionService.class);
        if (reference != null) {
            ((HWPlatformDescriptionService) context.getService(reference)).unconfigure(EROM_1310_0301);
        }
    }

    /**
     * Unregisters every stored registration and then empties the list, which re-arms the guard in
     * registerServices.
     */
    private void unregisterServices() {
        for (Iterator i = aServices.iterator(); i.hasNext();) {
            ServiceRegistration<?> reg = (ServiceRegistration<?>) i.next();
            reg.unregister();
        }
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event) {
        // A listener receives no context, so the bundle's own context is fetched; registration
        // repeats the start path, and MODIFIED events fall through both branches and are ignored.
        if (event.getType() == ServiceEvent.REGISTERED) {
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // During UNREGISTERING the leaving service is still listed, so it has to be excluded
            // by reference before deciding whether any platform remains.
            BundleContext context = FrameworkUtil.getBundle(getClass()).getBundleContext();
            ServiceReference<HWPlatformDescriptionService> remaining = findOtherPlatformService(
                    context, event.getServiceReference());
            // Example: with services A and B registered, A leaving returns B, B is reconfigured
            // and the logics stay; if only A existed, null comes back and all logics are removed.
            if (remaining == null) {
                unregisterServices();
            } else {
                context.getService(remaining).configure(EROM_1310_0301,
                        Activator.HW_PLATFORM_FXT_SDM630);
            }
        }
    }

    /**
     * Returns a platform service other than the given one, or null when none is registered.
     */
    private ServiceReference<HWPlatformDescriptionService> findOtherPlatformService(
            BundleContext context, ServiceReference<?> leaving) {
        try {
            // The class-based lookup returns a collection that is empty when nothing is
            // registered, and the first entry not equal to the leaving reference wins.
            for (ServiceReference<HWPlatformDescriptionService> ref : context
                    .getServiceReferences(HWPlatformDescriptionService.class, null)) {
                if (!ref.equals(leaving)) {
                    return ref;
                }
            }
        } catch (InvalidSyntaxException e) {
            // a null filter is always valid
        }
        // Reached when no service other than the leaving one is registered.
        return null;
    }

}
