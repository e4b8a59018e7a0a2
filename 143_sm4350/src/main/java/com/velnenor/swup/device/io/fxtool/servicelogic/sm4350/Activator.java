package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * OSGi bundle activator.
 */
public class Activator implements BundleActivator, ServiceListener {

    /**
     * Key under which this bundle configures and unconfigures the platform description; both calls
     * use the same key, so they must stay in step.
     */
    private static final String PLATFORM_KEY = "JIALING";

    private static final String HW_PLATFORM_FXT_SM4350 = "HW_PLATFORM_FXT_SM4350";

    /**
     * Holds every service logic registration this bundle owns, so stop and UNREGISTERING can
     * remove exactly these and nothing else.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<>();

    private ServiceRegistration<?> aPlatformIdentificator;

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException {
        // The listener only gets events for HWPlatformDescriptionService, so serviceChanged needs
        // no further class check.
        Filter vFilter = FrameworkUtil.createFilter("(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the first lookup, so a description service that registers
        // after the lookup still gets handled through serviceChanged.
        pContext.addServiceListener(this, vFilter.toString());
        // If no description service exists yet, nothing is registered here; registration waits for
        // its REGISTERED event.
        if (setPlatformDescription(pContext)) {
            // Register the services when platform is connected
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);

            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext pContext) {
        // The listener is removed first so that no event can register services again while
        // teardown runs.
        pContext.removeServiceListener(this);
        // Only the service logics are unregistered here; the identificator registration is left to
        // the framework, which removes a stopping bundle's registrations.
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    private void registerPlatformIdentificator(ServiceLogicUtility pUtility) {
        // A later call overwrites the field without unregistering the earlier registration, so
        // only the newest one is tracked.
        aPlatformIdentificator = pUtility.addPlatformSpecificIdentificator(HW_PLATFORM_FXT_SM4350, new FXTSM4350PlatformIdentificator());
    }

    private void registerServices(ServiceLogicUtility pUtility) {

        // The empty check makes this idempotent: a second REGISTERED event, or start followed by
        // an event, does not register duplicates.
        if (aServices.isEmpty()) {
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.UPDATE, new DefaultServiceLogicFactory(FXTSM4350SU.class)));
            aServices.add(
                    pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.UPDATE_CONTENT_ERASE, new DefaultServiceLogicFactory(FXTSM4350SUCE.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.AGED_BATTERY_RESET, new DefaultServiceLogicFactory(FXTSM4350AgedBatteryReset.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.REFURBISH, new DefaultServiceLogicFactory(FXTSM4350Refurbish.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.REFURBISH_TPU, new DefaultServiceLogicFactory(FXTSM4350RefurbishTPU.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.CUSTOMIZE, new DefaultServiceLogicFactory(FXTSM4350Cust.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.ACTIVATION, new DefaultServiceLogicFactory(FXTSM4350Activation.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.SET_HW_COLOR_ID, new DefaultServiceLogicFactory(FXTSM4350SetHWColorId.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.QXDM, new DefaultServiceLogicFactory(FXTSM4350QxDM.class)));
            // The same logic class handles several service types; it presumably reads the
            // requested type from its config, which is why several entries share FXTSM4350QxDM.
            aServices
                .add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.QXDM_AND_USB_ENABLE_ONCE, new DefaultServiceLogicFactory(FXTSM4350QxDM.class)));
            aServices
                .add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.QXDM_AND_USB_DISABLE, new DefaultServiceLogicFactory(FXTSM4350QxDM.class)));
            aServices.add(
                    pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.TYPE_APPROVAL_MODE_ENABLE, new DefaultServiceLogicFactory(FXTSM4350TAM.class)));
            aServices.add(
                    pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.TYPE_APPROVAL_MODE_DISABLE, new DefaultServiceLogicFactory(FXTSM4350TAM.class)));
            aServices.add(
                    pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.USB_CHARGING_DISABLE, new DefaultServiceLogicFactory(FXTSM4350SetUSBCharging.class)));
            aServices.add(
                    pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.USB_CHARGING_ENABLE, new DefaultServiceLogicFactory(FXTSM4350SetUSBCharging.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.MULTIPLE_LOCK_RESET, new DefaultServiceLogicFactory(FXTSM4350MLR.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.THEFT_PROTECTION_UNLOCK, new DefaultServiceLogicFactory(FXTSM4350TPU.class)));
            aServices.add(
                    pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.UPLOAD_RCA_DATA, new DefaultServiceLogicFactory(FXTSM4350UploadRCAData.class)));
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.WRITE_SPC, new DefaultServiceLogicFactory(FXTSM4350WriteSPC.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.SERVICE_MENU_ENABLE, new DefaultServiceLogicFactory(FXTSM4350ServiceMenuEnable.class)));
            aServices.add(pUtility
                .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.SERVICE_MENU_DISABLE, new DefaultServiceLogicFactory(FXTSM4350ServiceMenuDisable.class)));
            aServices
                .add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.ESIM_PROFILE_WIPE, new DefaultServiceLogicFactory(FXTSM4350WipeESIM.class)));
            aServices.add(pUtility
                    .addServiceLogic(HW_PLATFORM_FXT_SM4350, ServiceType.WATER_LEVEL_ADJUSTMENT_ANGLE_RESET, new DefaultServiceLogicFactory(FXTSM4350WaterLevelAdjustmentAngleReset.class)));
        }
    }

    /**
     * Returns true only when a description service was found and configured under PLATFORM_KEY;
     * the caller uses this to decide whether to register.
     */
    private boolean setPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext.getServiceReference(HWPlatformDescriptionService.class);

        if (vDescriptionService != null) {
            // getService is never balanced by ungetService here, so each call adds to the bundle's
            // use count on that service.
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_FXT_SM4350);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the description service is already gone.
     */
    private void unsetPlatformDescription(BundleContext pContext) {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null) {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
        }
    }

    private void unregisterServices() {
        // The list is cleared after the loop, so registerServices can fill it again on a later
        // REGISTERED event.
        for (ServiceRegistration<?> vServiceRegistration : aServices) {
            vServiceRegistration.unregister();
        }
        aServices.clear();
    }

    private void unregisterPlatformIdentificator() {
        // The null check and reset let this run any number of times without unregistering twice.
        if (aPlatformIdentificator != null) {
            aPlatformIdentificator.unregister();
            aPlatformIdentificator = null;
        }
    }

    @Override
    public void serviceChanged(ServiceEvent pEvent) {
        if (pEvent.getType() == ServiceEvent.REGISTERED) {
            // The bundle context comes from the class's bundle because the start context is not
            // kept in a field.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext())) {
                ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(vBundle.getBundleContext());
                registerPlatformIdentificator(vServiceLogicUtility);
                registerServices(vServiceLogicUtility);
            }

        } else if (pEvent.getType() == ServiceEvent.UNREGISTERING) {
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }
}
