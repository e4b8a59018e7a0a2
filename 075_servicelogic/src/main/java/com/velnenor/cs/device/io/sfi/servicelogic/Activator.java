package com.velnenor.cs.device.io.sfi.servicelogic;

import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.servicelogic.DefaultServiceLogicFactory;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Class that activates the Servicelogic bundle and registers the SFISU and
 * SFISUCR service logics to the ServiceLogicUtility. This class is invoked
 * when the bundle is started and stopped.
 */
public class Activator implements BundleActivator {

    /**
     * Both service logics are registered under the same platform key, one per service type; the
     * factory is given the class so a new instance can be created for each use.
     */
    @Override
    public void start(BundleContext aContext) throws Exception {
        ServiceLogicUtility util = new ServiceLogicUtility(aContext);
        util.addServiceLogic("HW_PLATFORM_SFI",
                ServiceType.SOFTWARE_UPDATE, new DefaultServiceLogicFactory(
                        SFISU.class));
        util.addServiceLogic("HW_PLATFORM_SFI",
                ServiceType.SOFTWARE_UPDATE_CONTENT_REFRESH,
                new DefaultServiceLogicFactory(SFISUCR.class));
    }

    /**
     * Nothing is unregistered here.
     */
    @Override
    public void stop(BundleContext aContext) throws Exception {
    }
}
