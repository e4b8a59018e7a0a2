/*
 * Registers five service logic factories when the OSGi bundle starts, all under the single
 * platform key "HW_PLATFORM_S1_PNX4910". Each factory is bound to a different ServiceType and
 * wraps one of the PNX4910 service logic classes; stopping the bundle undoes nothing.
 */
package com.velnenor.cs.device.io.s1.servicelogic.pnx4910;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Class Activator.
 * Add all ServiceLogics to the ServiceLogicUtility
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        // The utility is built from the bundle context passed to start and is used only for the
        // registrations that follow.
        ServiceLogicUtility serviceLogicUtil = new ServiceLogicUtility(context);

        // All five calls share the same platform key, so a lookup tells them apart only by the
        // ServiceType.
        serviceLogicUtil.addServiceLogic("HW_PLATFORM_S1_PNX4910",
                ServiceType.ACTIVATION,
                new DefaultServiceLogicFactory(S1PNX4910Activation.class));

        serviceLogicUtil.addServiceLogic("HW_PLATFORM_S1_PNX4910",
                ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                new DefaultServiceLogicFactory(S1PNX4910SUCR.class));

        serviceLogicUtil.addServiceLogic("HW_PLATFORM_S1_PNX4910",
                ServiceType.SOFTWARE_UPDATE,
                new DefaultServiceLogicFactory(S1PNX4910SU.class));

        serviceLogicUtil.addServiceLogic("HW_PLATFORM_S1_PNX4910",
                ServiceType.PHONE_LOCK_RESET,
                new DefaultServiceLogicFactory(S1PNX4910PhoneLockReset.class));

        serviceLogicUtil.addServiceLogic("HW_PLATFORM_S1_PNX4910",
                ServiceType.CUSTOMIZE,
                new DefaultServiceLogicFactory(S1PNX4910CUST.class));
    }

    /**
     * No registration made in start is withdrawn here.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Nothing to do here
    }

}
