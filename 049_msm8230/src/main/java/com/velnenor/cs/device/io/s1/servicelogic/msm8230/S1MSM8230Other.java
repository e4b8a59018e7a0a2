/*
 * Service logic registered by Activator for OTHER. After initialize, it sends only the TA content,
 * then shuts down and reports SUCCESSFUL. Any exception from these steps becomes SERVICE_FAILED
 * carrying that exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

/**
 * Service Logic class for OTHER for MSM8230.
 */
class S1MSM8230Other extends S1MSM8230ServiceLogic {

	/**
	 * Constructor
	 * 
	 * @param protocol
	 * @param utils
	 */
	S1MSM8230Other(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	/**
	 * Default constructor.
	 */
	S1MSM8230Other() {
		super();
	}

	@Override
	public ServiceResult execute(ExecutingContext ctx,
	        ExecutingServiceConfig config) {

		// Overwritten on both paths.
		ServiceResult result = new ServiceResult(
		        ServiceResultType.NOT_APPLICABLE);
		try {

			// Initialize
			this.initialize(ctx, config);

			// Send data to the device...
			this.log("Sending data to the device...");

			// The only content this flow sends.
			this.sendTA(config);

			this.log("...data sent successfully.");

			// Finalize service
			this.log("Finalizing service...");
			// Shutdown must succeed before SUCCESSFUL is set.
			this.shutdown();
			result = new ServiceResult(ServiceResultType.SUCCESSFUL);
			this.log("...successfully finalized.");
		} catch (Exception e) {
			result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
		}

		return result;
	}
}
