/*
 * Runs a shorter flow that writes software to the device and then powers it off without calling
 * finalizeService. It sends the partition image, reads the partition table once, updates boot and
 * sends application software with the partition image name and updateBoot's returned name
 * excluded. It then sends FSP, marks partition A active, forces a sync and shuts the device down.
 * No sendMSCDF or sendELabel step runs. The result is SUCCESSFUL whenever every step returns
 * without throwing; otherwise the caught exception's type selects the result, and setLoaderLogs
 * runs in both cases.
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

import java.util.ArrayList;
import java.util.List;

public class FXTSDM630ETS extends FXTSDM630ServiceLogic {

    /**
     * @param protocol 
     *                 Should be an instance of FxToolProtocol
     * @param utils    
     *                 Should be an instance of FxToolServiceLogicUtils
     *                 Dependency injection
     */
    FXTSDM630ETS(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Instantiate dependencies in the production code
     * Is package private but should only be used by the framework
     */
    protected FXTSDM630ETS() {
        super();
    }

    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {

	ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Both flags are false, as in FXTSDM630MSCL and FXTSDM630QxDM.
            initService(serviceContext, serviceConfig, false, false);

	    //Send data
	    log("Sending data to the device...");

	    String partitionFile = sendPartitionImage(serviceConfig);

	    // Read after sendPartitionImage and passed to updateBoot, sendAppSw and sendFSP.
	    List partitionInfo = getProtocol()
		.getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));

	    FXTSDM630FileToPartitionMapper fileToPartitionMapper = new FXTSDM630FileToPartitionMapper();

	    String mmcBoot = updateBoot(serviceConfig, partitionInfo, fileToPartitionMapper);

	    // Excluding both per-run names keeps sendAppSw from being given the files that the two
	    // earlier steps already handled by name.
	    ArrayList<String> excludedFiles = new ArrayList<String>();

	    excludedFiles.add(partitionFile);
	    excludedFiles.add(mmcBoot);

	    sendAppSw(serviceConfig, excludedFiles, partitionInfo, fileToPartitionMapper);

	    // Empty tag list and false as the third argument; the boolean this returns is not used, so
	    // unlike FXTSDM630Cust the result does not depend on it.
	    sendFSP(serviceConfig, new ArrayList<String>(), false,
		    partitionInfo, fileToPartitionMapper);

	    log("...data sent successfully.");

	    // In place of finalizeService, this flow runs setActivePartionA, then synch, then
	    // shutdown; shutdown is last because no device call can follow it.
	    log("Finalizing service. Please allow up to 10 minutes for this step...");

	    // Set partition A as active
	    setActivePartionA();

	    // Force changes to disk before power-off
	    getUtils().synch(getChannel().getSubChannel(FxToolChannel.class),
			     getProtocol());

	    // Shut down device
	    getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class),
				getProtocol());


	    // Reached only if every call above returned normally, so the log line after it follows
	    // only a successful result.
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
	    // come before it.
	    serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);

        }

	// Runs on the success path and on every caught-exception path before the result is returned.
	setLoaderLogs(serviceConfig);

	return serviceResult;
    }
}
