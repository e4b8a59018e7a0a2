/*
 * Software update flow for this platform. It builds the image list from the partition image, the
 * boot file and the NOERASE tag values of the application software. It sends the FSP with both its
 * NOERASE and SIMLOCK tag values, then the E-label. Unlike refurbish, it sends no MSCDF and calls
 * finalize with false.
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

class S1MSM8230SU extends S1MSM8230ServiceLogic {

	/**
	 * Constructor
	 * @param protocol
	 * @param utils
	 */
	S1MSM8230SU(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	/**
	 * Default constructor.
	 */
	S1MSM8230SU() {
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
			// Switched on after the partition image and boot file are sent, before sendAppSw.
			separateHeaderAndPayload(true);
			imageFile.add(partitionImageFile);
			imageFile.add(bootFile); // Last image is boot file
			TessFile appSw = config.getAttribute(TessFile.class,S1MSM8230Constants.APPSW);

			// Appends the NOERASE tag values of the application software after the two image
			// names.
			imageFile.addAll(getUtils().getTagValues(config, appSw,
					new String[] {S1MSM8230Constants.UPDATE_XML_NOERASE }));
			this.sendAppSw(config,imageFile);

			// Clearing an empty list has no effect here.
			otpFile.clear();
			TessFile cloader = config.getAttribute(TessFile.class,
					S1MSM8230Constants.FSP);
			// Tag order passed is NOERASE, then SIMLOCK.
			otpFile.addAll(getUtils().getTagValues(config, cloader, new String[] {
					S1MSM8230Constants.UPDATE_XML_NOERASE, S1MSM8230Constants.UPDATE_XML_SIMLOCK }));
			this.sendFSP(config, otpFile,false);

			this.sendELabel(config);

			this.log("...data sent successfully.");
			
			//Finalize
			finalize(config, false);

			// Reached only if every step, including finalize, returned normally.
			result = new ServiceResult(ServiceResultType.SUCCESSFUL);
		} catch (Exception e) {
			result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
		} 

		return result;
	}

}
