/*
 * Flashes an S1 MSM8x26FF device and reports the outcome as a ServiceResult. execute prepares the
 * service, marks the flash as in progress and sends the partition image and boot. The application
 * software list holds only those two names, and the FSP send carries only the SIMLOCK tag values.
 * An e-label is sent when the identified color is RED and cE_LABEL is configured. finalize then
 * writes the flash timestamp, stores tracking and shuts the protocol down.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;

/**
    Flash according to the input: img, boot, app, fsp and e_label files, if e_label existing.
 */
class S1MSM8x26FFSUCE extends S1MSM8x26FFServiceLogic
{

	S1MSM8x26FFSUCE(final S1Protocol protocol, final S1ServiceLogicUtils utils)
	{
		super(protocol, utils);
	}

	S1MSM8x26FFSUCE()
	{
		super();
	}

	@Override
	public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config)
	{
		ServiceResult retval = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
		try
		{
			initialize(context, config);
			setFlashInProgress(true);

			log("Sending data to the device...");
			String img = sendPartitionImage(config);
			String boot = updateBoot(config);
			
			separateHeaderAndPayload(true);
			
			ArrayList<String> fileList = new ArrayList<String>();
			fileList.add(img);
			// No cAPP_SW tag values are added here, so the application software send carries just
			// the image and boot names.
			fileList.add(boot);

			sendAppSw(config, fileList);
			
			// A fresh list is built so the FSP send does not repeat the image and boot entries.
			fileList = new ArrayList<String>();
			// Only the SIMLOCK tag values of the cFSP file are collected for the FSP send.
			fileList.addAll(getUtils().getTagValues(config,
			        config.getAttribute(TessFile.class, "cFSP"),
			        new String[] { "SIMLOCK" }));
			
			sendFSP(config, fileList, false);

			sendELabel(config);

			log("...data sent successfully.");
			// This is reached only when every send succeeded, because any exception skips it along
			// with the timestamp, tracking and shutdown it performs.
			finalize(config, false);

			retval = new ServiceResult(ServiceResultType.SUCCESSFUL);
		}
		catch (final ChannelException e)
		{
			retval = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
		}
		catch (final RemoteErrorException e)
		{
			retval = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
		}
		catch (final ProtocolException e)
		{
			retval = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
		}
		catch (final LocalIoException e)
		{
			retval = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
		}
		catch (final ProtocolConstructionException e)
		{
			retval = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
		}
		catch (final Exception e)
		{
			// The more specific exception types are caught first, and this last catch maps
			// anything else, including runtime exceptions, to SERVICE_FAILED.
			retval = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
		}
		return retval;
	}
}
