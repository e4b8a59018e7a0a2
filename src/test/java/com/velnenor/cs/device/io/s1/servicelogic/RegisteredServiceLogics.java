package com.velnenor.cs.device.io.s1.servicelogic;

import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.generic.servicelogic.ServiceLogicUtility;
import com.velnenor.cs.ma.domain.service.ServiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.osgi.framework.FrameworkUtil;

/**
 * Runs in the program's bundles (FrameworkRunner): looks up the service logic of each hardware platform and service
 * type ("HW_PLATFORM@SERVICE_TYPE", comma-separated) as the core's executor does (ServiceLogicUtility), and gives the
 * simple names of their classes, comma-separated ("none" where no logic is registered).
 */
public class RegisteredServiceLogics implements Function<String, String> {

    @Override
    public String apply(String pKeys) {
        ServiceLogicUtility vUtility = new ServiceLogicUtility(
            FrameworkUtil.getBundle(ServiceLogicUtility.class).getBundleContext());
        List<String> vFound = new ArrayList<>();
        for (String vKey : pKeys.split(",")) {
            String[] vPlatformAndType = vKey.split("@");
            GenericServiceLogic vLogic = vUtility.getServiceLogic(vPlatformAndType[0],
                ServiceType.valueOf(vPlatformAndType[1]));
            vFound.add(vLogic == null ? "none" : vLogic.getClass().getSimpleName());
        }
        return String.join(",", vFound);
    }
}
