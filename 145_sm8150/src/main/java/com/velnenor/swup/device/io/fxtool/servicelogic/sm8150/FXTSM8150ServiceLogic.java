package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.swup.device.io.fxtool.servicelogic.sdm630.FXTSDM630ServiceLogic;

/**
 * Common FXTool service logic for the SM8150 platform: the steps of the SDM630 platform, which the
 * SM8150 services take in the same form (preparation with the flash and RCA flags, the application
 * software and FSP on the partitions of the device, slot a, finalization).
 */
abstract class FXTSM8150ServiceLogic extends FXTSDM630ServiceLogic {

    /**
     * Creates a new FXTool service, using passed parameters.
     *
     * @param pProtocol
     *            The protocol implementation, used for communication with the device
     * @param pServiceLogicUtils
     *            The service logic utility implementation, used for things which are not covered by
     *            the protocol
     */
    FXTSM8150ServiceLogic(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Creates a new FXTool service.
     * <p>
     * Uses OSGi to get the implementation of the protocol and the service utilities.
     */
    FXTSM8150ServiceLogic() {
    }
}
