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

/**
 * Content refresh: the same as software update, minus the NOERASE additions.
 */
class S1MSM8230SUCR extends S1MSM8230ServiceLogic {

	/**
	 * @param protocol
	 * @param utils
	 */
	S1MSM8230SUCR(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	/**
	 * Default constructor.
	 */
	S1MSM8230SUCR() {
		super();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Content refresh: sends the partition image and the boot file as
	 * application software, then the FSP with its SIMLOCK tag values and
	 * finally the E-label.
	 */
	@Override
	public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig config) {

		ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
		try {

			this.initialize(ctx, config);
			this.setFlashInProgress(true);
			String partitionImageFile;
			String bootFile;
			List<String> imageFile = new ArrayList<String>();
			List<String> otpFile = new ArrayList<String>();

			// Send data to the device...
			this.log("Sending data to the device...");
			partitionImageFile = this.sendPartitionImage(config);
			bootFile = this.updateBoot(config);
			separateHeaderAndPayload(true);
			imageFile.add(partitionImageFile);
			// Unlike software update, no NOERASE entries follow, so boot really is the last image.
			imageFile.add(bootFile); // Last image is boot file

			this.sendAppSw(config,imageFile);

			otpFile.clear();
			TessFile cloader = config.getAttribute(TessFile.class,
					S1MSM8230Constants.FSP);
			// Only SIMLOCK tag values are taken, and erase is off.
			otpFile.addAll(getUtils().getTagValues(config, cloader, new String[] {
					S1MSM8230Constants.UPDATE_XML_SIMLOCK }));
			this.sendFSP(config, otpFile,false);

			this.sendELabel(config);

			this.log("...data sent successfully.");

			//Finalize
			finalize(config, false);

			result = new ServiceResult(ServiceResultType.SUCCESSFUL);
		} catch (Exception e) {
			result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
		} 

		return result;
	}

}
