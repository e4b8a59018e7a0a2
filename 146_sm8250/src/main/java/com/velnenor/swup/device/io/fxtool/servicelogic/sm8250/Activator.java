/*
 * Registers the SM8250 service logics with the OSGi framework once a HWPlatformDescriptionService
 * is available. On start it listens for events of that service type and, if such a service is
 * already present, configures it with the platform key and name. It then registers one platform
 * identificator and one service logic factory per supported service type. serviceChanged repeats
 * the same registration when the description service appears, and it removes the identificator and
 * logics when that service is being unregistered. The registrations are kept in fields so that
 * stop and the unregistering event can undo them.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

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

public class Activator implements BundleActivator, ServiceListener
{
	/**
	 * Key under which the platform name is configured on the description service;
	 * unsetPlatformDescription removes the entry under the same key.
	 */
	private static final String PLATFORM_KEY = "EDO";

    /**
     * Platform name that is both the configured value and the name under which the identificator
     * and every service logic are registered.
     */
    private static final String HW_PLATFORM_FXT_SM8250 = "HW_PLATFORM_FXT_SM8250";

    /**
     * Holds the service logic registrations currently live; an empty list means none are
     * registered, which registerServices uses as its guard.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();
    /**
     * Registration of the platform identificator, or null when none is registered.
     */
    private ServiceRegistration<?> aPlatformIdentificator;

	@Override
	public void start(BundleContext pContext) throws InvalidSyntaxException
	{
        // The filter limits listener events to the description service's interface, so
        // serviceChanged only sees that service coming and going.
        final Filter vFilter =
            FrameworkUtil.createFilter("(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the initial lookup, so a description service registered
        // just after the lookup still triggers registration through serviceChanged.
        pContext.addServiceListener(this, vFilter.toString());

        // With no description service yet, nothing is registered here; registration then waits for
        // the REGISTERED event.
        if (setPlatformDescription(pContext))
        {
            ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(pContext);
            registerPlatformIdentificator(vServiceLogicUtility);
            registerServices(vServiceLogicUtility);
        }

	}

	@Override
	public void stop(BundleContext pContext)
	{
        // The listener is removed first so that no event can re-register logics while they are
        // being torn down.
        pContext.removeServiceListener(this);
		unregisterServices();
		unsetPlatformDescription(pContext);
	}

	private void registerPlatformIdentificator(ServiceLogicUtility pUtility)
	{
        aPlatformIdentificator =
            pUtility.addPlatformSpecificIdentificator(HW_PLATFORM_FXT_SM8250, new FXTSM8250PlatformIdentificator());
	}

	private void registerServices(ServiceLogicUtility pUtility)
	{
	    // The guard stops a second REGISTERED event from adding duplicate registrations while the
	    // earlier ones are still held.
	    if (aServices.isEmpty())
	    {
	        // Each call registers a factory for one service type under the platform name and keeps
	        // the returned registration so it can be unregistered later.
	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.UPDATE,
	            new DefaultServiceLogicFactory(FXTSM8250SU.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.UPDATE_CONTENT_ERASE,
	            new DefaultServiceLogicFactory(FXTSM8250SUCE.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.REFURBISH,
	            new DefaultServiceLogicFactory(FXTSM8250Refurbish.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.REFURBISH_TPU,
	            new DefaultServiceLogicFactory(FXTSM8250RefurbishTPU.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.CUSTOMIZE,
	            new DefaultServiceLogicFactory(FXTSM8250Cust.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.ACTIVATION,
	            new DefaultServiceLogicFactory(FXTSM8250Activation.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.EMBEDDED_TEST_SOFTWARE,
	            new DefaultServiceLogicFactory(FXTSM8250ETS.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.SET_HW_COLOR_ID,
                new DefaultServiceLogicFactory(FXTSM8250SetHWColorId.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.AGED_BATTERY_RESET,
                new DefaultServiceLogicFactory(FXTSM8250AgedBatteryReset.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.QXDM,
	            new DefaultServiceLogicFactory(FXTSM8250QxDM.class)));

	        // The same logic class serves QXDM and both QXDM-with-USB types, each registered as
	        // its own service type.
	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
	            ServiceType.QXDM_AND_USB_ENABLE_ONCE,
	            new DefaultServiceLogicFactory(FXTSM8250QxDM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.QXDM_AND_USB_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8250QxDM.class)));

            // Enable and disable of type approval mode share one logic class, as do the two USB
            // charging types below.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.TYPE_APPROVAL_MODE_ENABLE,
                new DefaultServiceLogicFactory(FXTSM8250TAM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.TYPE_APPROVAL_MODE_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8250TAM.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.USB_CHARGING_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8250SetUSBCharging.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.USB_CHARGING_ENABLE,
                new DefaultServiceLogicFactory(FXTSM8250SetUSBCharging.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                    ServiceType.MULTIPLE_LOCK_RESET,
                    new DefaultServiceLogicFactory(FXTSM8250MLR.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.THEFT_PROTECTION_UNLOCK,
                new DefaultServiceLogicFactory(FXTSM8250TPU.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.UPLOAD_RCA_DATA,
                new DefaultServiceLogicFactory(FXTSM8250UploadRCAData.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.ONLINE_EMBEDDED_TEST_SOFTWARE,
                new DefaultServiceLogicFactory(FXTSM8250OETS.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.SERVICE_MENU_DISABLE,
                new DefaultServiceLogicFactory(FXTSM8250ServiceMenuDisable.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.SERVICE_MENU_ENABLE,
                new DefaultServiceLogicFactory(FXTSM8250ServiceMenuEnable.class)));

	        aServices.add(pUtility.addServiceLogic(HW_PLATFORM_FXT_SM8250,
                ServiceType.WATER_LEVEL_ADJUSTMENT_ANGLE_RESET,
                new DefaultServiceLogicFactory(FXTSM8250WaterLevelAdjustmentAngleReset.class)));
	    }
	}

	private boolean setPlatformDescription(BundleContext pContext)
	{
	    // getServiceReference returns null when no description service is registered, which makes
	    // this method return false.
	    final ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null)
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext.getService(vDescriptionService);
            // Stores the platform name under the key on the description service.
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_FXT_SM8250);

            return true;
        }
        return false;
	}

    private void unsetPlatformDescription(BundleContext pContext)
    {
        // Does nothing when the description service is already gone.
        final ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null)
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
        }
    }

	private void unregisterServices()
	{
	    for (ServiceRegistration<?> vServiceRegistration : aServices)
	    {
	        vServiceRegistration.unregister();
	    }
	    // Clearing after unregistering lets the isEmpty guard allow a later re-registration.
	    aServices.clear();
	}

	private void unregisterPlatformIdentificator()
	{
	    // The null check and reset make repeated calls harmless, for example when several
	    // UNREGISTERING events arrive.
	    if (aPlatformIdentificator != null)
	    {
	        aPlatformIdentificator.unregister();
	        aPlatformIdentificator = null;
	    }
	}

    @Override
    public void serviceChanged(ServiceEvent pEvent)
    {
        if (pEvent.getType() == ServiceEvent.REGISTERED)
        {
            // The callback receives no context, so the bundle context is taken from the bundle
            // that loaded this class.
            final Bundle vBundle = FrameworkUtil.getBundle(getClass());

            if (setPlatformDescription(vBundle.getBundleContext()))
            {
                ServiceLogicUtility vServiceLogicUtility = new ServiceLogicUtility(vBundle.getBundleContext());
                registerPlatformIdentificator(vServiceLogicUtility);
                registerServices(vServiceLogicUtility);
            }
        }
        else if (pEvent.getType() == ServiceEvent.UNREGISTERING)
        {
            unregisterPlatformIdentificator();
            unregisterServices();
        }
    }
}
