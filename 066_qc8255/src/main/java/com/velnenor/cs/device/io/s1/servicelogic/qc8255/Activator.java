/*
 * Configures the hardware platform description service, mapping an EROM string to this platform's
 * name, and registers eight service logic factories for that platform, one per ServiceType. The
 * factories cover activation, content refresh, software update, other, ETS, customize, boot update
 * and WiFi MAC substitution. start configures and registers at once if the description service is
 * already there. Otherwise serviceChanged does it when that service appears. The aServices list is
 * shared by start, the listener and stop, and its emptiness decides whether registration still has
 * to happen. stop removes the listener, withdraws the registrations and then unconfigures the EROM
 * entry.
 */
package com.velnenor.cs.device.io.s1.servicelogic.qc8255;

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
 * Service plugin for registering service logics and listening for HW Platform
 * Description.
 */
public class Activator implements BundleActivator, ServiceListener {

    /** Any valid and unique platform name. */
    private static final String HW_PLATFORM_S1_QC8255 = "HW_PLATFORM_S1_QC8255";

    /** Any valid and unique EROM string. */
    private static final String EROM_1241_3656 = "1241-3656";

    /**
     * Holds the registrations made by registerServices. An empty list means nothing is registered,
     * and unregisterServices clears it so that a later REGISTERED event can register again.
     */
    private LinkedList<ServiceRegistration<?>> aServices;

    public Activator() {
        aServices = new LinkedList<ServiceRegistration<?>>();
    }

    /**
     * The listener is added before the first lookup, so a description service that appears after
     * that lookup still leads to registration through serviceChanged. If the lookup finds nothing,
     * no service logic is registered yet.
     */
    @Override
    public void start(final BundleContext context)
            throws Exception {
        /* Start listening to HW Platform Services going up and down . */
        context.addServiceListener(this, FrameworkUtil.createFilter(
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")")
                .toString());
        if (setPlatformDescription(context)) {
            registerServices(new ServiceLogicUtility(context));
        }
    }

    /**
     * The listener goes first so that no REGISTERED event can re-register service logics while
     * they are being withdrawn. Only after that is the platform entry unconfigured.
     */
    @Override
    public void stop(final BundleContext context)
            throws Exception {
        context.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(context);
    }

    /**
     * Method to register services.
     *
     * @param aLogicUtility
     */
    private void registerServices(
            final ServiceLogicUtility aLogicUtility) {
        final String platform = HW_PLATFORM_S1_QC8255;
        // start and a REGISTERED event can both reach this method. The emptiness check turns the
        // second call into a no-op, so the eight registrations are not duplicated.
        if (aServices.isEmpty()) {
            /* Registering all service logics. */
            aServices.add(aLogicUtility.addServiceLogic(platform, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(
                            S1QC8255Activation.class)));
            aServices.add(aLogicUtility.addServiceLogic(platform, ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                    new DefaultServiceLogicFactory(
                            S1QC8255SUCR.class)));
            aServices.add(aLogicUtility.addServiceLogic(platform, ServiceType.SOFTWARE_UPDATE,
                    new DefaultServiceLogicFactory(
                            S1QC8255SU.class)));
            aServices.add(aLogicUtility.addServiceLogic(platform, ServiceType.OTHER,
                    new DefaultServiceLogicFactory(
                            S1QC8255Other.class)));
            aServices.add(aLogicUtility.addServiceLogic(platform, ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(
                            S1QC8255ETS.class)));
            aServices.add(aLogicUtility.addServiceLogic(platform, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(
                            S1QC8255CUST.class)));
            aServices.add(aLogicUtility.addServiceLogic(platform, ServiceType.BOOT_UPDATE,
                    new DefaultServiceLogicFactory(
                            S1QC8255BootUpdate.class)));
            aServices.add(aLogicUtility.addServiceLogic(platform, ServiceType.WIFI_MAC_ADDRESS_SUBSTITUTION,
                    new DefaultServiceLogicFactory(
                            S1QC8255MacReWrite.class)));
        }
    }

    /**
     * Update the platform description service.
     *
     * @param context the BundleContext
     * @return just false if we failed to set it, otherwise true.
     */
    private boolean setPlatformDescription(
            final BundleContext context) {
        // getServiceReference returns null when no description service is registered. The method
        // then returns false and the caller skips registration until the listener sees the service
        // appear.
        ServiceReference sRef = context.getServiceReference(HWPlatformDescriptionService.class);
        if (sRef != null) {
            HWPlatformDescriptionService service = (HWPlatformDescriptionService) context.getService(sRef);
            // Binds the EROM string to the platform name that every service logic below is
            // registered under.
            service.configure(EROM_1241_3656, HW_PLATFORM_S1_QC8255);
            return true;
        }
        return false;
    }

    /**
     * Reset the configurations in the platform description service.
     *
     * @param context the BundleContext
     */
    private void unsetPlatformDescription(
            final BundleContext context) {
        // Looks the service up again rather than keeping a reference, so if it is already gone
        // nothing is unconfigured.
        ServiceReference sRef = context.getServiceReference(HWPlatformDescriptionService.class);
        if (sRef != null) {
            HWPlatformDescriptionService service = (HWPlatformDescriptionService) context.getService(sRef);
            // Only the EROM key is needed to remove the entry made by configure.
            service.unconfigure(EROM_1241_3656);
        }
    }

    /**
     * Method to unregister services.
     */
    private void unregisterServices() {
        // Each registration is withdrawn in list order. The following clear resets the "nothing
        // registered" state that registerServices checks.
        for (@SuppressWarnings("rawtypes")
             final Iterator iterator = aServices.iterator(); iterator.hasNext();) {
            final ServiceRegistration<?> aService = (ServiceRegistration<?>) iterator.next();
            aService.unregister();
        }
        aServices.clear();
    }

    /**
     * Listens to the HW Platform Description Service coming up and down.
     */
    @Override
    public void serviceChanged(
            final ServiceEvent event) {
        /* Register/unregister services in S1 map based on platform service. */
        if (event.getType() == ServiceEvent.REGISTERED) {
            // A ServiceEvent carries no BundleContext, so the context is fetched through the
            // bundle that loaded this class.
            Bundle bundle = FrameworkUtil.getBundle(this.getClass());
            if (setPlatformDescription(bundle.getBundleContext())) {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        } else if (event.getType() == ServiceEvent.UNREGISTERING) {
            // Only the service logic registrations are withdrawn on UNREGISTERING, and other event
            // types such as MODIFIED fall through unhandled.
            unregisterServices();
        }
    }
}
