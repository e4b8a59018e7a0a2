package com.velnenor.swup.device.io.fxtool.servicelogic.sm4350;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolPlatformServiceLogic;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;

import java.io.IOException;

/**
 * Common FXTool service logic for the SM4350 platform.
 */
abstract class FXTSM4350ServiceLogic extends FxToolPlatformServiceLogic {

    /**
     * Creates a new FXTool service, using passed parameters.
     *
     * @param pProtocol
     *            The protocol implementation, used for communication with the device
     * @param pServiceLogicUtils
     *            The service logic utility implementation, used for things which are not covered by
     *            the protocol
     */
    FXTSM4350ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Creates a new FXTool service.
     * <p>
     * Uses OSGi to get the implementation of the protocol and the service utilities.
     */
    FXTSM4350ServiceLogic() {
    }

    public void sendWipeESIM() throws IOException {
        aUtils.setWipeESIM(aChannel, aProtocol);
    }
}
