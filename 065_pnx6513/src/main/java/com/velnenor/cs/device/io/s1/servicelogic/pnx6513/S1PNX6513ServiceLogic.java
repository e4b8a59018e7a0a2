package com.velnenor.cs.device.io.s1.servicelogic.pnx6513;

import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1PlatformServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

/**
 * Base class of the service logics for S1 PNX 6513. They talk to the phone through the S1
 * protocol and the S1 service logic utilities kept here.
 */
abstract class S1PNX6513ServiceLogic extends S1PlatformServiceLogic {

    /**
     * The utilities the service logics of this platform call; the same object as the base
     * class's.
     */
    protected final S1ServiceLogicUtils aServiceLogicUtils;

    S1PNX6513ServiceLogic(S1Protocol s1Protocol, S1ServiceLogicUtils serviceLogicUtils) {
        super(s1Protocol, serviceLogicUtils);
        aServiceLogicUtils = aUtils;
    }

    /**
     * Looks up the protocol and utilities itself; it needs the class to be loaded by an OSGi
     * bundle.
     */
    S1PNX6513ServiceLogic() {
        super();
        aServiceLogicUtils = aUtils;
    }
}
