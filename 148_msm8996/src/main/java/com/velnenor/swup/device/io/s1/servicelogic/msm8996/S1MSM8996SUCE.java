package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

/**
 * Executes a software update content erase service logic for S1 MSM 8996 devices: the update that
 * flashes the files tagged NOERASE too.
 */
class S1MSM8996SUCE extends S1MSM8996SU {

    /**
     * Creates the service logic with a custom protocol.
     *
     * @param protocol Used for communication with the device and to receive some information needed
     *            by some invoked S1 TAs.
     * @param utils The utilities that will be used to perform most actions in the device.
     */
    S1MSM8996SUCE(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Creates the service logic.
     */
    S1MSM8996SUCE() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    boolean keepsNoEraseFiles() {
        return false;
    }
}
