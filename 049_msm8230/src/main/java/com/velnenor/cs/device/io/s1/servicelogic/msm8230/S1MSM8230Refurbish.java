/*
 * Refurbish flow for this platform. In order, it sends the partition image and the boot file, then
 * the application software built from both, then the FSP with its SIMLOCK tag values, then MSCDF
 * and the E-label. It ends with finalize(config, true). It matches the content refresh flow except
 * that it also sends MSCDF and passes true to finalize.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8230;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;

import java.util.ArrayList;
import java.util.List;

class S1MSM8230Refurbish extends S1MSM8230ServiceLogic {

	/**
	 * @param protocol
	 * @param utils
	 */
	S1MSM8230Refurbish(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	/**
	 * Default constructor.
	 */
	S1MSM8230Refurbish() {
		super();
	}


	@Override
	public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig config) {

		ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
		try {

			this.initialize(ctx, config);
			// Set before any content is sent.
			this.setFlashInProgress(true);
			String partitionImageFile;
			String bootFile;
			List<String> imageFile = new ArrayList<String>();
			List<String> otpFile = new ArrayList<String>();

			// Send data to the device...
			this.log("Sending data to the device...");
			partitionImageFile = this.sendPartitionImage(config);
			bootFile = this.updateBoot(config);

			// Switched on only after the partition image and boot file have gone out; every flow
			// here keeps this order.
			separateHeaderAndPayload(true);

			imageFile.add(partitionImageFile);

			imageFile.add(bootFile); // Last image is boot file

			this.sendAppSw(config,imageFile);

			// fusing
			TessFile cloader = config.getAttribute(TessFile.class,
					S1MSM8230Constants.FSP);
			// OTP values are the SIMLOCK tag values read from the FSP content file.
			otpFile.addAll(getUtils().getTagValues(config, cloader, new String[] { S1MSM8230Constants.UPDATE_XML_SIMLOCK }));
			// false here, unlike the customize flow, which passes true and uses the returned
			// value.
			this.sendFSP(config, otpFile,false);


			this.sendMSCDF(config);

			this.sendELabel(config);

			this.log("...data sent successfully.");

			//Finalize
			finalize(config, true);

			// Reached only if every send and finalize returned normally.
			result = new ServiceResult(ServiceResultType.SUCCESSFUL);
		} catch (Exception e) {
			result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
		} 

		return result;
	}

}
