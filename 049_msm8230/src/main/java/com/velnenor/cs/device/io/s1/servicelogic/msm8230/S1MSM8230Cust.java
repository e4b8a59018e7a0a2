package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Customize service logic: writes the full image set, FSP, MS CDF and E-label.
 */
class S1MSM8230Cust extends S1MSM8230ServiceLogic {

	/**
	 * Constructor
	 * @param protocol
	 * @param utils
	 */
	S1MSM8230Cust(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	/**
	 * Default constructor.
	 */
	S1MSM8230Cust() {
		super();
	}


	@Override
	public ServiceResult execute(ExecutingContext ctx,
			ExecutingServiceConfig config) {

		ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
		try {

			this.initialize(ctx, config);
			this.setFlashInProgress(true);
			String partitionImageFile;
			String bootFile;
			List<String> imageFile = new ArrayList<String>();
			List<String> otpFile = new ArrayList<String>();
			boolean activationRequired;

			// Send data to the device...
			this.log("Sending data to the device...");

			partitionImageFile = this.sendPartitionImage(config);
			bootFile = this.updateBoot(config);

			// This must be set before sendAppSw so the images are sent with header and payload
			// separated.
			separateHeaderAndPayload(true);
			imageFile.add(partitionImageFile);
			// Boot must stay last in the list.
			imageFile.add(bootFile); // Last image is boot file

			this.sendAppSw(config,imageFile);

			// The list is already empty, so sendFSP gets no tag values; the true flag turns on the
			// activation check, and its result picks the customize result.
			otpFile.clear();
			activationRequired=this.sendFSP(config, otpFile,true);		

			this.sendMSCDF(config);

			this.sendELabel(config);

			this.log("...data sent successfully.");

			//Finalize
			finalize(config, true);

			// The result depends on whether the FSP send reported that activation is required.
			result = getUtils().getCustomizeResult(activationRequired, false);
			
		} catch (Exception e) {
			result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
		}

		return result;
	}

}
