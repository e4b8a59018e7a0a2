/*
 * Registers nine service-logic factories for the HW_PLATFORM_S1_MSM8936 platform once a
 * HWPlatformDescriptionService exists, and withdraws them again. start subscribes to registration
 * events for that service type and, if a description service is already present, configures it
 * with PLATFORM_KEY and registers the factories. serviceChanged repeats the same steps for a later
 * REGISTERED event and drops the registrations on UNREGISTERING. The aServices list holds every
 * registration made, and the factories are added only while it is empty. stop removes the
 * listener, unregisters everything and unconfigures the platform key.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8936;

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
 * Activator registering the S1 MSM8936 service logics.
 */
public class Activator implements BundleActivator, ServiceListener
{
    private static final String PLATFORM_KEY = "KANUTI";
    private static final String HW_PLATFORM_S1_MSM8936= "HW_PLATFORM_S1_MSM8936";
    /**
     * Holds the registrations returned by addServiceLogic so that unregisterServices can withdraw
     * them; being empty means nothing is registered yet.
     */
    private List<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext pContext) throws InvalidSyntaxException
    {

        // Listen for the platform description service being registered or unregistered
        Filter vFilter = FrameworkUtil.createFilter("(objectClass=" + HWPlatformDescriptionService.class.getName()
                + ")");
        // The listener is added before the lookup below, so a description service that appears
        // after the lookup still triggers serviceChanged instead of being missed.
        pContext.addServiceListener(this, vFilter.toString());

        // With no description service yet, nothing is registered here; registration waits for a
        // REGISTERED event in serviceChanged.
        if (setPlatformDescription(pContext))
        {
            registerServices(new ServiceLogicUtility(pContext));
        }
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext pContext)
    {
        // The listener goes first so that no late REGISTERED event can register the factories
        // again after they are withdrawn below.
        pContext.removeServiceListener(this);
        unregisterServices();
        unsetPlatformDescription(pContext);
    }

    /**
     * Registers the given service logic classes for the S1 plugin
     * 
     * @param pUtility the {@link ServiceLogicUtility} instance.
     */
    private void registerServices(ServiceLogicUtility pUtility)
    {
        // This guard stops a second REGISTERED event, such as from another description service,
        // from adding a duplicate set of nine registrations.
        if (aServices.isEmpty())
        {

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.UPDATE,
                new DefaultServiceLogicFactory(S1MSM8936SU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MSM8936SUCE.class)));


            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MSM8936MSCL.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MSM8936Refurbish.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.REFURBISH_TPU,
                    new DefaultServiceLogicFactory(S1MSM8936RefurbishTPU.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM8936Cust.class)));

            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM8936Activation.class)));


            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM8936ETS.class)));


            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8936, ServiceType.THEFT_PROTECTION_UNLOCK,
                    new DefaultServiceLogicFactory(S1MSM8936TPU.class)));

        }
    }

    /**
     * Sets the S1 MSM8936 platform description which will be used by the plugins abstract logic.
     * 
     * @param pContext the {@link BundleContext}
     * @return true if platform description service was found.
     */
    private boolean setPlatformDescription(BundleContext pContext)
    {
        // getServiceReference yields a single reference, or null when no such service is
        // registered, which is the case the boolean result reports.
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null)
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);
            // Maps PLATFORM_KEY to the platform name; unsetPlatformDescription later removes the
            // mapping by the same key.
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_MSM8936);
            return true;
        }
        return false;
    }

    /**
     * Removes the S1 MSM8936 platform description used by the plugins abstract logic.
     * 
     * @param pContext the {@link BundleContext}
     */
    private void unsetPlatformDescription(BundleContext pContext)
    {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService =
            pContext.getServiceReference(HWPlatformDescriptionService.class);
        // If the description service is already gone, there is no configuration left to undo and
        // the method does nothing.
        if (vDescriptionService != null)
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService =
                pContext.getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
        }
    }

    /**
     * Unregister all services which were registered to the {@link BundleContext}.
     */
    private void unregisterServices()
    {
        for (ServiceRegistration<?> vServiceRegistration : aServices)
        {
            vServiceRegistration.unregister();
        }
        // Emptying the list reopens the guard in registerServices, so a description service that
        // returns later can register the factories again.
        aServices.clear();
    }


    /*
     * (non-Javadoc)
     * @see org.osgi.framework.ServiceListener#serviceChanged(org.osgi.framework.ServiceEvent)
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent)
    {
        // Events of other types, such as MODIFIED, are ignored.
        if (pEvent.getType() == ServiceEvent.REGISTERED)
        {
            // The listener keeps no BundleContext, so it reaches one through the bundle that
            // loaded this class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext()))
            {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        }
        else if (pEvent.getType() == ServiceEvent.UNREGISTERING)
        {
            // Only the factory registrations are withdrawn here; the platform key is left
            // configured until stop.
            unregisterServices();
        }
    }
}
