/*
 * Registers, when the OSGi bundle starts, a factory for DFUSTMJ2SUCR as the service logic for
 * software-update content refresh under one platform key; stopping the bundle does no work.
 */
package com.velnenor.cs.device.io.dfu.servicelogic.stm.j2;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext aContext) throws Exception {
        ServiceLogicUtility serviceUtility = new ServiceLogicUtility(aContext);
        // The platform key and the service type together select this logic, and the factory is
        // handed the class rather than an instance.
        serviceUtility.addServiceLogic("HW_PLATFORM_DFU_STM_J2",
                ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                new DefaultServiceLogicFactory(DFUSTMJ2SUCR.class));
    }

    @Override
    public void stop(BundleContext aContext) throws Exception {
    }
}
