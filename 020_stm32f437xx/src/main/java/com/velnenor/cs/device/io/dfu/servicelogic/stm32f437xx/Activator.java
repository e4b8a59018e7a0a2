/*
 * Registers two service logics for the STM32F437xx DFU platform when the bundle starts: one for
 * software update content refresh and one for boot update. Both go under the same platform key and
 * differ only in service type and logic class.
 */
package com.velnenor.cs.device.io.dfu.servicelogic.stm32f437xx;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle registration.
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext aContext) throws Exception {

        ServiceLogicUtility serviceLogicUtility = new ServiceLogicUtility(aContext);

        // The platform key string is repeated in the next call, so changing it in only one place
        // would put the two service types under different keys.
        serviceLogicUtility.addServiceLogic("HW_PLATFORM_DFU_STM32F437xx",
                ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                new DefaultServiceLogicFactory(DFUSTM32F437xxSUCR.class));

        serviceLogicUtility.addServiceLogic("HW_PLATFORM_DFU_STM32F437xx",
                ServiceType.BOOT_UPDATE,
                new DefaultServiceLogicFactory(DFUSTM32F437xxBootUpdate.class));
    }

    /**
     * Nothing registered in start is removed when the bundle stops.
     */
    @Override
    public void stop(BundleContext aContext) throws Exception {
        //Nothing to do.
    }
}
