/*
 * Runs a flow that sends the partition image, reads the partition table, updates boot and sends
 * application software, then marks partition A active and calls finalizeService. It sends no FSP,
 * MSCDF or sendELabel data. Besides the partition image name and updateBoot's returned name,
 * sendAppSw is given every entry of FXTSDM630Constants.FWU_EXCLUDE_FILES_APPSW as exclusions. The
 * result is SUCCESSFUL if nothing throws; otherwise the caught exception's type selects it, and
 * setLoaderLogs runs in both cases.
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

public class FXTSDM630FWU extends FXTSDM630ServiceLogic {

    /**
     * @param protocol 
     *                 Should be an instance of FxToolProtocol
     * @param utils    
     *                 Should be an instance of FxToolServiceLogicUtils
     *                 For dependency injection
     */
    FXTSDM630FWU(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Instantiate dependencies in the production code
     * Is package private but should only be used by the framework
     */
    protected FXTSDM630FWU() {
        super();
    }

    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {

        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // The flags are true then false here, a pair that differs from every other service
            // class beside it.
            initService(serviceContext, serviceConfig, true, false);

	    //Send data
	    log("Sending data to the device...");

	    String partitionFile = sendPartitionImage(serviceConfig);

	    // Read once and passed to updateBoot, sendAppSw and finalizeService.
	    List partitionInfo = getProtocol()
		.getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));

	    FXTSDM630FileToPartitionMapper fileToPartitionMapper = new FXTSDM630FileToPartitionMapper();

	    String mmcBoot = updateBoot(serviceConfig, partitionInfo, fileToPartitionMapper);

	    ArrayList<String> excludedFiles = new ArrayList<String>();

	    excludedFiles.add(partitionFile);
	    excludedFiles.add(mmcBoot);

	    // Added after the two per-run names, so the list holds those two first and then each
	    // constant entry; ArrayList keeps duplicates.
	    excludedFiles.addAll(FXTSDM630Constants.FWU_EXCLUDE_FILES_APPSW);

	    sendAppSw(serviceConfig, excludedFiles, partitionInfo, fileToPartitionMapper);

	    log("...data sent successfully.");

	    // Set partition A as active
	    setActivePartionA();

	    finalizeService(serviceConfig, partitionInfo);

	    // Set only when finalizeService returns normally.
	    serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);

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

	    // This takes any exception not matched above; Java requires the narrower catches to come
	    // before it.
	    serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);

        }

	// Runs on both the success path and every caught-exception path.
	setLoaderLogs(serviceConfig);

	return serviceResult;
    }
}
