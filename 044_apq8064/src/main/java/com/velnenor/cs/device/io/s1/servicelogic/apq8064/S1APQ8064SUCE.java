/*
 * Adds nothing to S1APQ8064SUCR: both constructors only forward to it, so execution and tracking
 * behave as that class defines.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

class S1APQ8064SUCE extends S1APQ8064SUCR {

    S1APQ8064SUCE(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1APQ8064SUCE() {
        super();
    }

}
