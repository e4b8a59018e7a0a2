package com.velnenor.cs.device.io.s1.servicelogic.u8500;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1PlatformServiceLogic;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

/**
 * Common steps of the S1 UX500 service logics. Header and payload of the files are sent apart
 * only when the service config says so.
 */
abstract class S1U8500ServiceLogic extends S1PlatformServiceLogic {

    /**
     * Production constructor; keeps the given protocol and helpers.
     */
    S1U8500ServiceLogic(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Looks up the protocol and helpers itself; it needs the class to be loaded by an OSGi
     * bundle.
     */
    S1U8500ServiceLogic() {
        super();
    }

    /**
     * Sends the header of each file in a message of its own when the Boolean flag of the service
     * config is TRUE; without the flag, header and payload go together.
     *
     * @param config the service config
     * @param flag the config key of the flag
     */
    public void separateHeaderAndPayload(ExecutingServiceConfig config, String flag) {
        separateHeaderAndPayload(Boolean.TRUE.equals(config.getAttribute(Boolean.class, flag)));
    }
}
