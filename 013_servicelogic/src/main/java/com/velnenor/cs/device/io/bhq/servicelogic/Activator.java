/*
 * Registers the two BHQ service logic classes when the bundle starts, keying each by the platform
 * string "HW_PLATFORM_BHQ" and a service type. Each factory receives the class itself, not an
 * instance. Stopping the bundle does nothing here.
 */
package com.velnenor.cs.device.io.bhq.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        ServiceLogicUtility tSLU = new ServiceLogicUtility(context);

        tSLU.addServiceLogic("HW_PLATFORM_BHQ",
                ServiceType.CUSTOMIZE,
                new DefaultServiceLogicFactory(BHQCUST.class));

        tSLU.addServiceLogic("HW_PLATFORM_BHQ",
                ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                new DefaultServiceLogicFactory(BHQSUCR.class));

    }

    public void stop(BundleContext context) throws Exception {
    }

}
