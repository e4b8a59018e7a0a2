/*
 * Publishes the MSM8974 service logic into OSGi once a HWPlatformDescriptionService is available,
 * and withdraws it when that service or this bundle goes away. start and serviceChanged share one
 * path: configure the platform description under PLATFORM_KEY, and only if that succeeded register
 * eight service-logic factories, keeping their registrations in aServices. stop and an
 * UNREGISTERING event unregister those registrations, but only stop also unconfigures the
 * platform. Because the listener is attached before the first lookup, registration can be
 * attempted twice, and the empty-list check in registerServices keeps that from adding duplicates.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974;

import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.LinkedList;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator class necessary to make available the service logic for
 * S1MSM8974.
 * 
 * It implements {@link BundleActivator} and
 * {@link ServiceListener}.
 */
public class Activator implements BundleActivator, ServiceListener
{
    /** Platform used with HWPlatformDescriptionService */
    private static final String PLATFORM_KEY = "RHINE";
    
    /** Platform description used with ServiceLogic */
    private static final String HW_PLATFORM_S1_MSM8974 = "HW_PLATFORM_S1_MSM8974";
    
    /** List of registered services on OSGi */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    
    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext pContext) throws Exception
    {
        // createFilter checks the filter syntax and throws InvalidSyntaxException on a malformed
        // string, which aborts start. The filter limits events to the platform description service
        // type.
        Filter vFilter = FrameworkUtil.createFilter(
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")");
        // The listener is added before the lookup below, so a description service that appears
        // after the lookup still triggers registration through serviceChanged.
        pContext.addServiceListener(this, vFilter.toString());
        
        // When no description service exists yet, nothing is registered here and the work waits
        // for a REGISTERED event.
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
    public void stop(BundleContext pContext) throws Exception
    {   
        // Removing the listener first keeps a late REGISTERED event from registering the service
        // logic again after it has been withdrawn below.
        pContext.removeServiceListener(this);
        
        unregisterServices();
        
        // Runs last and looks the description service up again; if it is gone, the unconfigure
        // step is skipped.
        unsetPlatformDescription(pContext);
    }

    
    /**
     * Registers the SWDL service logic so that it can be used within the
     * platform.
     * 
     * @param pUtility
     *            the {@link ServiceLogicUtility} used to register the service
     *            logic
     */
    private void registerServices(ServiceLogicUtility pUtility)
    {   
        // Guards against double registration when both start and serviceChanged reach this method;
        // the list is refilled only after unregisterServices clears it.
        if (aServices.isEmpty())
        {
            // Each call pairs the platform constant and a service type with a factory for one
            // class, and all eight use the same platform constant.
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8974,
                    ServiceType.UPDATE,
                    new DefaultServiceLogicFactory(S1MSM8974SU.class)));
            
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8974,
                    ServiceType.UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MSM8974SUCE.class)));
            
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8974,
                    ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MSM8974MSCL.class)));
            
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8974,
                    ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MSM8974Refurbish.class)));
            
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8974,
                    ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM8974Cust.class)));
            
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8974,
                    ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM8974Activation.class)));
            
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8974,
                    ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM8974ETS.class)));
            
            aServices.add(pUtility.addServiceLogic(HW_PLATFORM_S1_MSM8974,
                    ServiceType.QXDM,
                    new DefaultServiceLogicFactory(S1MSM8974QxDM.class)));
        }
    }
    
    
    /**
     * Set the needed HW platform description.
     * 
     * @param pContext
     *            {@link BundleContext} needed to retrieve the platform
     *            description.
     * 
     * @return <code>true</code> if platform description could be set and
     *         <code>false</code> otherwise
     */
    private boolean setPlatformDescription(BundleContext pContext)
    {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        // A null reference means no description service is registered, so the method reports false
        // and the caller registers nothing.
        if (vDescriptionService != null)
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
                    .getService(vDescriptionService);
            // Configures under the PLATFORM_KEY constant, and unsetPlatformDescription undoes it
            // with the same key.
            vHwPlatformDescriptionService.configure(PLATFORM_KEY, HW_PLATFORM_S1_MSM8974);
            return true;
        }
        return false;
    }
    
    
    /**
     * Unset the needed HW platform description.
     * 
     * @param pContext
     *            {@link BundleContext} needed to retrieve the platform
     *            description.
     */
    private void unsetPlatformDescription(BundleContext pContext)
    {
        ServiceReference<HWPlatformDescriptionService> vDescriptionService = pContext
                .getServiceReference(HWPlatformDescriptionService.class);
        if (vDescriptionService != null)
        {
            HWPlatformDescriptionService vHwPlatformDescriptionService = pContext
                    .getService(vDescriptionService);
            vHwPlatformDescriptionService.unconfigure(PLATFORM_KEY);
        }
    }
    
    
    /**
     * Unregisters all the registered services.
     */
    private void unregisterServices()
    {
        for (ServiceRegistration<?> vServiceRegistration : aServices)
        {
            vServiceRegistration.unregister();
        }
        // Clearing lets a later registerServices call pass its isEmpty check. On an empty list the
        // loop above does nothing.
        aServices.clear();
    }
    
    
    /*
     * (non-Javadoc)
     * @see org.osgi.framework.ServiceListener#serviceChanged(org.osgi.framework.ServiceEvent)
     */
    @Override
    public void serviceChanged(ServiceEvent pEvent)
    {
        // Other event types, such as MODIFIED, are ignored.
        if (pEvent.getType() == ServiceEvent.REGISTERED)
        {
            // The listener callback carries no context, so the bundle's own context is fetched
            // through this class.
            Bundle vBundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(vBundle.getBundleContext()))
            {
                registerServices(new ServiceLogicUtility(vBundle.getBundleContext()));
            }
        }
        else if (pEvent.getType() == ServiceEvent.UNREGISTERING)
        {
            // Only the service-logic registrations are withdrawn here; the platform description is
            // not unconfigured in this branch.
            unregisterServices();
        }
    }

}
