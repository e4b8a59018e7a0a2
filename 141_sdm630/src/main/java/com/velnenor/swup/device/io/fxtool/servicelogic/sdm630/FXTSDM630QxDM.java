/*
 * Runs a short service that sends QxDM data with sendQxDM and then shuts the device down. No
 * partition, boot, software, FSP or MSCDF step runs. Unlike FXTSDM630MSCL and FXTSDM630ETS, no
 * synch call comes before shutdown. The result is SUCCESSFUL if every call returns normally.
 * Otherwise each caught exception type maps to its own ServiceResultType, and setLoaderLogs runs
 * on both paths before the return.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

public class FXTSDM630QxDM extends FXTSDM630ServiceLogic {

    /**
     * @param protocol 
     *                 Should be an instance of FxToolProtocol
     * @param utils    
     *                 Should be an instance of FxToolServiceLogicUtils
     *                 Dependency injection
     */
    FXTSDM630QxDM(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Instantiate dependencies in the production code
     * Is package private but should only be used by the framework
     */
    protected FXTSDM630QxDM() {
        super();
    }

    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {

	ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Both flags are false, as in FXTSDM630ETS and FXTSDM630MSCL.
            initService(serviceContext, serviceConfig, false, false);

	    //Send data
	    log("Sending data to the device...");

	    sendQxDM(serviceConfig);

	    log("...data sent successfully.");

	    log("Finalizing service. Please allow up to 10 minutes for this step...");

	    // Shutdown is the last device call; it takes the FxToolChannel sub-channel and the
	    // protocol, the same pair that synch takes in the other short flows.
	    getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class),
				getProtocol());

	    // Reached only if sendQxDM and shutdown returned normally.
	    serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

	    log("...successfully finalized.");

        } catch (ChannelException e) {

            serviceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);

        } catch (RemoteErrorException e) {

            serviceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);

        } catch (ProtocolException e) {

            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);

        } catch (LocalIoException e) {

            serviceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);

        } catch (ProtocolConstructionException e) {

            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);

        } catch (Exception e) {

	    // This takes any exception not matched above; Java requires the more specific catches to
	    // come first.
	    serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);

        }

	// Runs on the success path and on every caught-exception path.
	setLoaderLogs(serviceConfig);

	return serviceResult;
    }
}
