package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250r2;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

/**
 * Common FXTool service logic for the SM8250R2 platform.
 */
abstract class FXTSM8250R2ServiceLogic extends FxToolPlatformServiceLogic {

    /**
     * Creates a new FXTool service, using passed parameters.
     *
     * @param pProtocol
     *            The protocol implementation, used for communication with the device
     * @param pServiceLogicUtils
     *            The service logic utility implementation, used for things which are not covered by
     *            the protocol
     */
    FXTSM8250R2ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Creates a new FXTool service.
     * <p>
     * Uses OSGi to get the implementation of the protocol and the service utilities.
     */
    FXTSM8250R2ServiceLogic() {
    }
}
