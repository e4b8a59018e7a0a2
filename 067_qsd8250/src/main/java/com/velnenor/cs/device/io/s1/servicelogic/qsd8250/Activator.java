package com.velnenor.cs.device.io.s1.servicelogic.qsd8250;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;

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
 * This activator registers the Service Logic that initialize the chain for customize and update the
 * platform with {@link HWPlatformDescriptionService}
 *
 */
public class Activator implements BundleActivator, ServiceListener
{
    private static final String HW_PLATFORM_S1_QSD8250 = "HW_PLATFORM_S1_QSD8250";
    private static final String EROM_1226_2253 = "1226-2253";

    private LinkedList<ServiceRegistration<?>> services = new LinkedList<ServiceRegistration<?>>();

    @Override
    public void start(BundleContext context) throws Exception {
        // The listener is added before the lookup below, so a description service that registers
        // after this check still triggers registration through serviceChanged.
        context.addServiceListener(this, FrameworkUtil.createFilter(new StringBuilder("(objectClass=")
                .append(HWPlatformDescriptionService.class.getName()).append(")").toString()).toString());
        // Service logics are registered only when the platform description could be configured;
        // otherwise registration waits for a REGISTERED event.
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The listener is removed first so no event can re-register service logics while they are
        // being torn down.
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    private void registerServices(ServiceLogicUtility serviceLogicUtility) {
        // Guards against registering the same six service logics twice when both start and a
        // REGISTERED event succeed.
        if (services.isEmpty()) {
            services.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_QSD8250,
                    ServiceType.ACTIVATION, new DefaultServiceLogicFactory(
                            S1QSD8250Activation.class)));
            services.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_QSD8250,
                    ServiceType.CUSTOMIZE, new DefaultServiceLogicFactory(S1QSD8250CUST.class)));
            services.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_QSD8250,
                    ServiceType.PHONE_LOCK_RESET, new DefaultServiceLogicFactory(
                            S1QSD8250PhoneLockReset.class)));
            services.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_QSD8250,
                    ServiceType.SOFTWARE_UPDATE, new DefaultServiceLogicFactory(
                            S1QSD8250SU.class)));
            services.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_QSD8250,
                    ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH, new DefaultServiceLogicFactory(
                            S1QSD8250SUCR.class)));
            services.add(serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_QSD8250,
                    ServiceType.WIFI_MAC_ADDRESS_SUBSTITUTION, new DefaultServiceLogicFactory(
                            S1QSD8250MacReWrite.class)));
        }
    }

    private boolean setPlatformDescription(BundleContext context) {
        ServiceReference<?> serviceReference =
                context.getServiceReference(HWPlatformDescriptionService.class);
        if (serviceReference != null) {
            ((HWPlatformDescriptionService) context.getService(serviceReference)).configure(EROM_1226_2253,
                    HW_PLATFORM_S1_QSD8250);
            return true;
        }
        return false;
    }

    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference<?> serviceReference =
                context.getServiceReference(HWPlatformDescriptionService.class);
        if (serviceReference != null) {
            ((HWPlatformDescriptionService) context.getService(serviceReference)).unconfigure(EROM_1226_2253);
        }
    }

    private void unregisterServices() {
        Iterator<ServiceRegistration<?>> i = services.iterator();
        while (i.hasNext()) {
            ServiceRegistration<?> serviceRegistration = (ServiceRegistration<?>) i.next();
            serviceRegistration.unregister();
        }
        services.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serviceChanged(ServiceEvent event) {
        // A REGISTERED event configures the platform and registers the logics; UNREGISTERING only
        // unregisters them and leaves the platform description untouched.
        if (event.getType() == ServiceEvent.REGISTERED) {
            // The bundle's own context is looked up here because the listener callback carries no
            // context.
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // After this the list is empty, so a later REGISTERED event registers the logics
            // again.
            unregisterServices();
        }
    }
}
