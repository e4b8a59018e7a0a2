/*
 * Service logic registered by Activator for MEM_STICK_CONTENT_LOAD. It sends only the MSCDF
 * content and then shuts down. It sets no flash-in-progress flag and does not call finalize. Any
 * exception becomes SERVICE_FAILED carrying that exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

class S1MSM8230MSCL extends S1MSM8230ServiceLogic {
	
	/**
	 * Constructor
	 * @param protocol
	 * @param utils
	 */
	S1MSM8230MSCL(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	/**
	 * Default constructor.
	 */
	S1MSM8230MSCL() {
		super();
	}


	@Override
	public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig config) {

		// Overwritten on both paths.
		ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
		try {
			this.initialize(ctx, config);

			// Send data to the device...
			this.log("Sending data to the device...");
			
			// The only content sent by this flow.
			this.sendMSCDF(config);

			this.log("...data sent successfully.");
			
			this.log("Finalizing service...");
			// Shutdown comes before the success result, so a shutdown failure is reported as a
			// failure.
			this.shutdown();
			result = new ServiceResult(ServiceResultType.SUCCESSFUL);
			this.log("...successfully finalized.");
		} catch (Exception e) {
			result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
		}

		return result;
	}

}
