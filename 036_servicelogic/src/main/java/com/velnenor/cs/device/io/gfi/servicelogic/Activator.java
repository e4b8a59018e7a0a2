/*
 * Registers two service logics under platform key HW_PLATFORM_GFI when the bundle starts: software
 * update maps to GFISU and software update content refresh maps to GFISUCR, each wrapped in a
 * DefaultServiceLogicFactory. Stopping the bundle does nothing.
 */
package com.velnenor.cs.device.io.gfi.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    @Override
    public void start(BundleContext context) throws Exception {
        ServiceLogicUtility logicUtility = new ServiceLogicUtility(context);

        logicUtility.addServiceLogic("HW_PLATFORM_GFI",
                ServiceType.SOFTWARE_UPDATE,
                new DefaultServiceLogicFactory(GFISU.class));

        logicUtility.addServiceLogic("HW_PLATFORM_GFI",
                ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                new DefaultServiceLogicFactory(GFISUCR.class));
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
