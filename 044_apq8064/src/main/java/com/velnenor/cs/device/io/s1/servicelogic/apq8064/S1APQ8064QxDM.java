/*
 * Runs the QXDM service over the S1 protocol. After initialize, it raises the flash-in-progress
 * flag, sends the TA files named by two attributes in one call, lowers the flag and calls
 * shutdown. Exceptions are caught and turned into a ServiceResult.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

class S1APQ8064QxDM extends S1APQ8064ServiceLogic {

	S1APQ8064QxDM(S1Protocol protocol, S1ServiceLogicUtils utils) {
		super(protocol, utils);
	}

	S1APQ8064QxDM() {
		super();
	}

	/**
	 * Execute the QxDM service.
	 * 
	 * @param context
	 *            The context in which the service will be executed.
	 * @param serviceConfig
	 *            The configuration for this execution.
	 * @return The result of the service
	 */
	@Override
	public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig serviceConfig) {
		// Initiate result to something we never return
		ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

		// Each catch maps an exception type to its ServiceResultType, and the first match wins.
		// The closing Exception catch reports everything else as SERVICE_FAILED.
		try {
			initialize(context, serviceConfig, ServiceType.QXDM);

			log("Sending data to the device...");

			getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
			// Both QxDM_ENABLE and QxDM_DISABLE are passed together with false. Unlike the
			// zip-based services here, this class reads no ServiceFile attribute.
			getUtils().sendTAFiles(getChannel(), getProtocol(), serviceConfig, false, new String[] { "QxDM_ENABLE",
					"QxDM_DISABLE" });

			log("...data sent successfully.");
			log("Finalizing service...");

			// The flag is lowered only on the success path; a thrown exception skips this call and
			// goes straight to the catch blocks.
			getUtils().setFlashInProgress(getChannel(), getProtocol(), false);

			// Called before SUCCESSFUL is set, so a failure in shutdown still yields a failure
			// result.
			shutdown();
			result = new ServiceResult(ServiceResultType.SUCCESSFUL);

			log("...successfully finalized.");

        } catch (ChannelException e) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
