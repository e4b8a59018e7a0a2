/*
 * Registers the activation, software update/content refresh and customize service logics under the
 * HW_PLATFORM_S1_WINMOB key when the bundle starts, each through a DefaultServiceLogicFactory
 * built from its class. It then looks up the HWPlatformDescriptionService and, if one is
 * registered, maps two TAC values to that same key.
 */
package com.velnenor.cs.device.io.s1.servicelogic.winmob;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.device.io.hw.platform.HWPlatformDescriptionService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Activator for the S1 WinMob service logic for the different supported services.
 */
public class Activator implements BundleActivator
{
    /**
     * The same key is passed to all three addServiceLogic calls and both configure calls, which is
     * what ties the two TAC values to these logics.
     */
    private static final String HW_PLATFORM_S1_WINMOB = "HW_PLATFORM_S1_WINMOB";
    private static final String TAC_01235100 = "01235100";
    private static final String TAC_01235200 = "01235200";

    @Override
    public void start(final BundleContext aContext) throws Exception
    {
        final ServiceLogicUtility serviceLogicUtility = new ServiceLogicUtility(aContext);
        serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_WINMOB, ServiceType.ACTIVATION,
                new DefaultServiceLogicFactory(S1WinMobActivation.class));
        serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_WINMOB, ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                new DefaultServiceLogicFactory(S1WinMobSUCR.class));
        serviceLogicUtility.addServiceLogic(HW_PLATFORM_S1_WINMOB, ServiceType.CUSTOMIZE,
                new DefaultServiceLogicFactory(S1WinMobCUST.class));

        ServiceReference<HWPlatformDescriptionService> serviceReference =
                aContext.getServiceReference(HWPlatformDescriptionService.class);

        // With no platform service registered, the TAC mapping is skipped silently while the three
        // logics stay registered.
        if (serviceReference != null)
        {
            HWPlatformDescriptionService hwPlatformService = aContext.getService(serviceReference);
            hwPlatformService.configure(TAC_01235100, HW_PLATFORM_S1_WINMOB);
            hwPlatformService.configure(TAC_01235200, HW_PLATFORM_S1_WINMOB);
        }
    }

    /**
     * Nothing registered in start is removed here.
     */
    @Override
    public void stop(final BundleContext aContext) throws Exception
    {
        // intentionally empty
    }
}
