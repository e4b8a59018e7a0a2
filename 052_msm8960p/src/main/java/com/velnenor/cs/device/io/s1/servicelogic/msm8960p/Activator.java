package com.velnenor.cs.device.io.s1.servicelogic.msm8960p;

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
 * Bundle activator for the MSM8960p service logics
 * implementation. It configures the HW platform and
 * registers the specific service logic implementations.
 */
public class Activator implements BundleActivator, ServiceListener
{
    /**
     * Platform name.
     */
    public static final String HW_PLATFORM_S1_MSM8960P = "HW_PLATFORM_S1_MSM8960P";

    /**
     * The eRoM number.
     */
    private static final String EROM_1270_4027 = "1270-4027";

    /**
     * List of registered services.
     */
    private LinkedList<ServiceRegistration<?>> aServices = new LinkedList<ServiceRegistration<?>>();

    /**
     * Bundle activator start method. Configures the hardware platform, if service
     * HWPlatformDescriptionService is already available. In addition a ServiceListener
     * for the HWPlatformDescriptionService is added in order to always receive an
     * update when the service is being registered. The aim is to only configure the
     * HW-platform when the HWPlatformDescriptionService is available.
     *
     * @param aContext OSGi bundle context
     * @throws Exception If error occurs.
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(final BundleContext aContext) throws Exception
    {
        // The listener is added before the direct lookup so a HWPlatformDescriptionService
        // registered between the two steps is still seen; if it was already present, only the
        // lookup below catches it.
        aContext.addServiceListener(this, FrameworkUtil.createFilter(
                "(objectClass=" + HWPlatformDescriptionService.class.getName() + ")").toString());

        // Service logics are registered only once the eRoM has been mapped to this platform;
        // without the description service nothing is offered.
        if (setPlatformDescription(aContext))
        {
            ServiceLogicUtility utility = new ServiceLogicUtility(aContext);
            registerServices(utility);
        }
    }

    /**
     * Bundle activator stop method.
     *
     * @param aContext OSGi bundle context
     * @throws Exception If error occurs.
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(final BundleContext aContext) throws Exception
    {
        // The listener is removed first so a late event cannot register service logics again while
        // they are being torn down.
        aContext.removeServiceListener(this);
        unregisterServices();
        // Runs after unregistering, so no service logic for this platform stays registered once
        // its eRoM mapping is removed.
        unsetPlatformDescription(aContext);
    }

    /**
     * Register services.
     *
     * @param utility Service logic utility
     */
    private void registerServices(ServiceLogicUtility utility)
    {
        // Guards against double registration, since both start and a REGISTERED event can reach
        // this method.
        if (aServices.isEmpty())
        {
            aServices.add(utility.addServiceLogic(HW_PLATFORM_S1_MSM8960P,
                    ServiceType.SOFTWARE_UPDATE, new DefaultServiceLogicFactory(S1MSM8960pSU.class)));

            aServices.add(utility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8960P, ServiceType.SOFTWARE_UPDATE_CONTENT_ERASE,
                    new DefaultServiceLogicFactory(S1MSM8960pSUCE.class)));

            aServices.add(utility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8960P, ServiceType.MEM_STICK_CONTENT_LOAD,
                    new DefaultServiceLogicFactory(S1MSM8960pMSCL.class)));

            aServices.add(utility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8960P, ServiceType.REFURBISH,
                    new DefaultServiceLogicFactory(S1MSM8960pRefurbish.class)));

            aServices.add(utility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8960P, ServiceType.CUSTOMIZE,
                    new DefaultServiceLogicFactory(S1MSM8960pCust.class)));

            aServices.add(utility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8960P, ServiceType.ACTIVATION,
                    new DefaultServiceLogicFactory(S1MSM8960pActivation.class)));

            aServices.add(utility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8960P, ServiceType.BOOT_UPDATE,
                    new DefaultServiceLogicFactory(S1MSM8960pBootUpdate.class)));

            aServices.add(utility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8960P, ServiceType.EMBEDDED_TEST_SOFTWARE,
                    new DefaultServiceLogicFactory(S1MSM8960pETS.class)));

            aServices.add(utility.addServiceLogic(
                    HW_PLATFORM_S1_MSM8960P, ServiceType.OTHER,
                    new DefaultServiceLogicFactory(S1MSM8960pOther.class)));
        }
    }

    /**
     * Configures the hardware platform, if service HWPlatformDescriptionService is
     * already available.
     *
     * @param aContext OSGi bundle context
     * @return whether it was possible to configure mapping between eroms and
     *         hardware-platform or not.
     */
    private boolean setPlatformDescription(BundleContext aContext)
    {
        boolean success = false;

        // Only one HWPlatformDescriptionService is used; if several are registered, the framework
        // picks which one is returned.
        ServiceReference<HWPlatformDescriptionService> sr =
                aContext.getServiceReference(HWPlatformDescriptionService.class);

        if (sr != null)
        {
            HWPlatformDescriptionService ss = aContext.getService(sr);
            // The mapping key must match the one passed to unconfigure in
            // unsetPlatformDescription.
            ss.configure(EROM_1270_4027, HW_PLATFORM_S1_MSM8960P);
            success = true;
        }

        return success;
    }

    /**
     * Remove the platform description selectively if the
     * service HWPlatformDescriptionService is still available.
     *
     * @param aContext OSGi bundle context
     */
    private void unsetPlatformDescription(BundleContext aContext)
    {
        ServiceReference<HWPlatformDescriptionService> sr = aContext
            .getServiceReference(HWPlatformDescriptionService.class);

        // If the description service is already gone, there is no mapping left to remove and
        // nothing is done.
        if (sr != null)
        {
            HWPlatformDescriptionService ss = aContext.getService(sr);
            ss.unconfigure(EROM_1270_4027);
        }
    }

    private void unregisterServices()
    {
        // After the loop the list is cleared, so registerServices can register again on the next
        // REGISTERED event.
        for (Iterator iter = aServices.iterator(); iter.hasNext();)
        {
            ServiceRegistration reg = (ServiceRegistration) iter.next();
            reg.unregister();
        }
        aServices.clear();
    }

    @Override
    public void serviceChanged(ServiceEvent aEvent)
    {
        // The listener filter limits events to HWPlatformDescriptionService, so REGISTERED here
        // means that service has just appeared; MODIFIED events are ignored.
        if (aEvent.getType() == ServiceEvent.REGISTERED)
        {
            // The bundle's own context is looked up here because the listener does not keep the
            // context passed to start.
            Bundle bundle = FrameworkUtil.getBundle(getClass());
            if (setPlatformDescription(bundle.getBundleContext()))
            {
                registerServices(new ServiceLogicUtility(bundle.getBundleContext()));
            }
        }
        else if (aEvent.getType() == ServiceEvent.UNREGISTERING)
        {
            // Only the service logics are withdrawn; the eRoM mapping is not removed because the
            // departing service is the one that holds it.
            unregisterServices();
        }
    }
}
