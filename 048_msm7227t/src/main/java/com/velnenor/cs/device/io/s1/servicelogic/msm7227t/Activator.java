/*
 * Registers the MSM7227T service logic implementations with the OSGi framework once a
 * HWPlatformDescriptionService is available, and maps the two EROM identifiers to the
 * HW_PLATFORM_S1_MSM7227T platform key on that service. start first installs a service listener
 * filtered on the platform service's class, then tries the setup at once. If the platform service
 * is not yet present, the REGISTERED event later runs the same setup through serviceChanged. The
 * services list holds the registrations made, so unregisterServices can undo them, and the isEmpty
 * guard keeps start and the listener from registering the set twice. stop removes the listener,
 * unregisters, then unconfigures the two EROM keys.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227t;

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

/**
 * Bundle activator for this service logic bundle.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Platform key used both when configuring the EROM ids and when registering each service
     * logic, which keeps the two linked.
     */
    private static final String HW_PLATFORM_S1_MSM7227T = "HW_PLATFORM_S1_MSM7227T";
    private static final String EROM_1264_2299 = "1264-2299";
    private static final String EROM_1257_7605 = "1257-7605";

    /**
     * Registrations made by registerServices; an empty list means nothing is registered, which is
     * what lets registerServices run again after unregisterServices.
     */
    private LinkedList<ServiceRegistration<?>> services = new LinkedList<ServiceRegistration<?>>();

    /** {@inheritDoc} */
    @Override
    public void start(BundleContext context) throws Exception {
        // Builds an LDAP filter of the form (objectClass=<fully qualified
        // HWPlatformDescriptionService name>); createFilter rejects bad syntax before the string
        // reaches addServiceListener.
        String filterString = '(' + Constants.OBJECTCLASS + '=' +
                HWPlatformDescriptionService.class.getName() + ')';
        Filter filter = FrameworkUtil.createFilter(filterString);
        context.addServiceListener(this, filter.toString());

        // The listener is added before this check, so a platform service registered after this
        // point still triggers the setup in serviceChanged.
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void stop(BundleContext context) throws Exception {
        context.removeServiceListener(this);

        unregisterServices();
        unsetPlatformDescription(context);
    }

    /**
     * Registers nine service logics, one per ServiceType, each built by a
     * DefaultServiceLogicFactory for its class; does nothing when registrations already exist.
     */
    private void registerServices(ServiceLogicUtility serviceLogicUtils) {
        if (services.isEmpty()) {
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.SOFTWARE_UPDATE,
                    new DefaultServiceLogicFactory(S1MSM7227TSU.class)));
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                    new DefaultServiceLogicFactory(S1MSM7227TSUCR.class)));
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MSM7227TMSCL.class)));
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MSM7227TRefurbish.class)));
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM7227TCust.class)));
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM7227TActivation.class)));
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.BOOT_UPDATE,
                    new DefaultServiceLogicFactory(S1MSM7227TBootUpdate.class)));
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM7227TETS.class)));
            services.add(serviceLogicUtils.addServiceLogic(HW_PLATFORM_S1_MSM7227T, ServiceType.OTHER,
                    new DefaultServiceLogicFactory(S1MSM7227TOther.class)));
        }
    }

    /**
     * Returns false when no platform service is registered, in which case the caller registers
     * nothing and waits for the listener event.
     */
    private boolean setPlatformDescription(BundleContext context) {
        ServiceReference serviceRef = context.getServiceReference(HWPlatformDescriptionService.class);
        if (serviceRef != null) {
            HWPlatformDescriptionService hwPlatform = (HWPlatformDescriptionService)context.getService(serviceRef);
            hwPlatform.configure(EROM_1257_7605, HW_PLATFORM_S1_MSM7227T);
            hwPlatform.configure(EROM_1264_2299, HW_PLATFORM_S1_MSM7227T);
            return true;
        }
        return false;
    }

    private void unsetPlatformDescription(BundleContext context) {
        ServiceReference serviceRef = context.getServiceReference(HWPlatformDescriptionService.class);
        if (serviceRef != null) {
            HWPlatformDescriptionService hwPlatform = (HWPlatformDescriptionService)context.getService(serviceRef);
            hwPlatform.unconfigure(EROM_1257_7605);
            hwPlatform.unconfigure(EROM_1264_2299);
        }
    }

    private void unregisterServices() {
        for (Iterator<ServiceRegistration<?>> it = services.iterator(); it.hasNext();) {
            ServiceRegistration<?> service = it.next();
            service.unregister();
        }
        services.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent event) {
        // MODIFIED and other event types fall through both branches and are ignored.
        if (event.getType() == ServiceEvent.REGISTERED) {
            // The event carries no context, so the context is fetched from the bundle that loaded
            // this class.
            Bundle thisBundle = FrameworkUtil.getBundle(getClass());
            BundleContext bundleCtx = thisBundle.getBundleContext();

            if (setPlatformDescription(bundleCtx)) {
                registerServices(new ServiceLogicUtility(bundleCtx));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // The listener's filter means this runs when the platform service goes away; the list
            // is emptied, so a later REGISTERED event can register the set again.
            unregisterServices();
        }
    }
}
