/*
 * Adds only constructors, so the execute inherited from S1MSM8230SUCR runs unchanged for
 * SOFTWARE_UPDATE_CONTENT_ERASE.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

class S1MSM8230SUCE extends S1MSM8230SUCR {

	/**
	 * @param protocol
	 * @param utils
	 */
	S1MSM8230SUCE(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	/**
	 * Default constructor.
	 */
	S1MSM8230SUCE() {
		super();
	}

}
