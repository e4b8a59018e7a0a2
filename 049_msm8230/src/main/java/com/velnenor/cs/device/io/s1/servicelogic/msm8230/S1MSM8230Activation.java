/*
 * Activation service logic for this platform. After initialize, it asks the utilities to sign the
 * SIM lock over the device channel with the protocol and the device IMEI, then shuts down. A
 * failure at any step gives SERVICE_FAILED with a hint to customize the device first.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

class S1MSM8230Activation extends S1MSM8230ServiceLogic {
	/**
	 * Constructor
	 * @param protocol
	 * @param utils
	 */
	S1MSM8230Activation(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	/**
	 * Default constructor.
	 */
	S1MSM8230Activation() {
		super();
	}

    
	@Override
	public ServiceResult execute(ExecutingContext ctx,
			ExecutingServiceConfig config) {

		// Overwritten on both the success and the failure path.
		ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
		try {
			this.initialize(ctx, config);

			// Send data to the device...
			this.log("Sending data to the device...");

			// IMEI and channel come from the shared base after initialize, so this call must
			// follow it.
			getUtils().signSimlock(getChannel(), ctx, config, getProtocol(), getIdentifiers().getIMEI());

			this.log("...data sent successfully.");

			// Finalize service
			this.log("Finalizing service...");
			// Shutdown runs before the success result is built; if it throws, the catch reports
			// failure.
			this.shutdown();
			result = new ServiceResult(ServiceResultType.SUCCESSFUL,
					"Activation executed!", null);
			this.log("...successfully finalized.");
		} catch (Exception e) {
			result = new ServiceResult(ServiceResultType.SERVICE_FAILED,
					"Make sure the device is properly customized before trying again.",
					e);
		} 

		return result;
	}
}
