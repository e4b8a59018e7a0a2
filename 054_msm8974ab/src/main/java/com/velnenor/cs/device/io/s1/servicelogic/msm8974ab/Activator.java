/*
 * Maps three hardware identifiers to one platform key in the platform description service, then
 * registers ten service logic factories under that key, one for each service type handled here.
 * start subscribes to events for that service first and then tries the setup directly. If the
 * service is already present, the factories are registered at once; otherwise the REGISTERED
 * branch of serviceChanged does the same work later. The registrations are kept in aServices,
 * which also stops a second set from being registered. stop removes the listener, unregisters the
 * factories and removes the identifier mappings, in that order.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974ab;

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

/**
 * This service logic implementation is meant for S1 MSM8974AB devices.
 */
public class Activator implements BundleActivator, ServiceListener {


    /**
     * Platform key used by every configure call and every addServiceLogic call, so identifiers and
     * factories stay linked through this one value.
     */
    private static final String HW_PLATFORM_S1_MSM8974AB = "HW_PLATFORM_S1_MSM8974AB";
    /**
     * Identifiers passed to configure and to unconfigure; both methods must name the same three,
     * or a mapping would stay behind after stop.
     */
    private static final String EROM_1277_2049 = "1277-2049";
    private static final String EROM_1286_7314 = "1286-7314";
    private static final String EROM_1289_2874 = "1289-2874";

    /**
     * Constructor
     */
    public Activator() {
    }

    /**
     * Registrations in the order registerServices created them. A non-empty list means the
     * factories are live, so registerServices does nothing; unregisterServices empties it again.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();



    public void start(BundleContext pBundleContext) throws Exception {

        // The filter matches only the platform description service's interface name, so
        // serviceChanged receives events for that service alone.
        String lFilterString = "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")";
        // The listener is added before the direct lookup. If the service appears between the two
        // steps, both paths may try to register, and the isEmpty guard keeps only one set.
        pBundleContext.addServiceListener(this, FrameworkUtil.createFilter(lFilterString).toString());

        // Returns false when no platform description service is registered yet; the factories then
        // wait for a REGISTERED event.
        if (setPlatformDescription(pBundleContext)) {
            ServiceLogicUtility lSlu = new ServiceLogicUtility(pBundleContext);
            registerServices(lSlu);
        }
    }

    public void stop(BundleContext pBundleContext) throws Exception {
        // The listener is removed first, so a late event cannot register factories again after
        // unregisterServices has run.
        pBundleContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pBundleContext);
    }

    /**
     * Each addServiceLogic call pairs the platform key with one ServiceType and a
     * DefaultServiceLogicFactory for the class that implements it; the returned registration is
     * kept so stop can undo it.
     */
    private void registerServices(ServiceLogicUtility pSlu) {
        // Guard against duplicates: start and serviceChanged can both reach this method, and only
        // the first call with an empty list registers.
        if (aServices.isEmpty()) {
            ServiceRegistration<?> lSr =
                    pSlu.addServiceLogic(HW_PLATFORM_S1_MSM8974AB, ServiceType.UPDATE,
                            new DefaultServiceLogicFactory(S1MSM8974ABSU.class));
            aServices.add(lSr);
            ServiceRegistration<?> lSr2 =
                    pSlu.addServiceLogic(HW_PLATFORM_S1_MSM8974AB, ServiceType.UPDATE_CONTENT_ERASE,
                            new DefaultServiceLogicFactory(S1MSM8974ABSUCE.class));
            aServices.add(lSr2);
            ServiceRegistration<?> lSr3 = pSlu.addServiceLogic(
                    HW_PLATFORM_S1_MSM8974AB,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MSM8974ABMSCL.class));
            aServices.add(lSr3);
            ServiceRegistration<?> lSr4 =
                    pSlu.addServiceLogic(HW_PLATFORM_S1_MSM8974AB, ServiceType.REFURBISH,
                            new DefaultServiceLogicFactory(S1MSM8974ABRefurbish.class));
            aServices.add(lSr4);
            ServiceRegistration<?> lSr5 =
                    pSlu.addServiceLogic(HW_PLATFORM_S1_MSM8974AB, ServiceType.CUSTOMIZE,
                            new DefaultServiceLogicFactory(S1MSM8974ABCust.class));
            aServices.add(lSr5);
            ServiceRegistration<?> lSr6 =
                    pSlu.addServiceLogic(HW_PLATFORM_S1_MSM8974AB, ServiceType.ACTIVATION,
                            new DefaultServiceLogicFactory(S1MSM8974ABActivation.class));
            aServices.add(lSr6);
            ServiceRegistration<?> lSr7 = pSlu.addServiceLogic(
                    HW_PLATFORM_S1_MSM8974AB,
                    ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM8974ABETS.class));
            aServices.add(lSr7);
            ServiceRegistration<?> lSr8 =
                    pSlu.addServiceLogic(HW_PLATFORM_S1_MSM8974AB, ServiceType.QXDM,
                            new DefaultServiceLogicFactory(S1MSM8974ABQxDM.class));
            aServices.add(lSr8);
            ServiceRegistration<?> lSr9 =
                    pSlu.addServiceLogic(HW_PLATFORM_S1_MSM8974AB, ServiceType.DIAG,
                            new DefaultServiceLogicFactory(S1MSM8974ABDiag.class));
            aServices.add(lSr9);
            ServiceRegistration<?> lSr10 = pSlu.addServiceLogic(
                    HW_PLATFORM_S1_MSM8974AB,
                    ServiceType.AGED_BATTERY_RESET,
                    new DefaultServiceLogicFactory(S1MSM8974ABAgedBatteryReset.class));
            aServices.add(lSr10);
        }
    }

    /**
     * Looks up one service reference; when found, it maps each of the three identifiers to the
     * platform key and returns true, otherwise it returns false and changes nothing.
     */
    private boolean setPlatformDescription(BundleContext pBundleContext) {
        ServiceReference<HWPlatformDescriptionService> lSr =
                pBundleContext.getServiceReference(HWPlatformDescriptionService.class);
        if (lSr != null) {
            HWPlatformDescriptionService lHWPds = pBundleContext.getService(lSr);
            lHWPds.configure(EROM_1277_2049, HW_PLATFORM_S1_MSM8974AB);
            lHWPds.configure(EROM_1286_7314, HW_PLATFORM_S1_MSM8974AB);
            lHWPds.configure(EROM_1289_2874, HW_PLATFORM_S1_MSM8974AB);
            return true;
        }
        return false;
    }

    /**
     * Mirror of setPlatformDescription; when the service is absent, nothing is unconfigured.
     */
    private void unsetPlatformDescription(BundleContext pBundleContext) {
        ServiceReference<HWPlatformDescriptionService> lSr =
                pBundleContext.getServiceReference(HWPlatformDescriptionService.class);
        if (lSr != null) {
            HWPlatformDescriptionService lHWPds = pBundleContext.getService(lSr);
            lHWPds.unconfigure(EROM_1277_2049);
            lHWPds.unconfigure(EROM_1286_7314);
            lHWPds.unconfigure(EROM_1289_2874);
        }
    }

    /**
     * Unregisters every stored registration and then clears the list, so a later registerServices
     * call registers a full new set.
     */
    private void unregisterServices() {
        for (Iterator<ServiceRegistration<?>> iterator = aServices.iterator(); iterator.hasNext();) {
            ServiceRegistration<?> sr = iterator.next();
            sr.unregister();
        }
        aServices.clear();
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.osgi.framework.ServiceListener#serviceChanged(org.osgi.framework.ServiceEvent
     * )
     */
    public void serviceChanged(ServiceEvent pEvent) {

        // The event carries no bundle context, so this bundle's own context is fetched and the
        // same setup path as start is followed.
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            Bundle lBndCurrent = FrameworkUtil.getBundle(getClass());
            BundleContext lBcCurrent = lBndCurrent.getBundleContext();
            if (setPlatformDescription(lBcCurrent)) {
                ServiceLogicUtility lSlu = new ServiceLogicUtility(lBcCurrent);
                registerServices(lSlu);
            }
        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            // Only the factories are removed here; the identifier mappings are not touched. The
            // list is now empty, so a later REGISTERED event registers the factories again.
            unregisterServices();
        }
    }


}
