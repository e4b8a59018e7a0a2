/*
 * Runs one service on the device as a fixed sequence of inherited steps and turns the outcome into
 * a ServiceResult. After initService it sends the partition image and reads the device partition
 * table once. That table and one FXTSDM630FileToPartitionMapper are then passed to updateBoot,
 * sendAppSw and sendFSP, and the table also goes to sendELabel and finalizeService. sendMSCDF runs
 * between sendFSP and sendELabel, and setActivePartionA runs just before finalizeService. The
 * order matters because later steps take values returned by earlier ones. Each caught exception
 * type maps to its own ServiceResultType, and setLoaderLogs runs before every return.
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

public class FXTSDM630Cust extends FXTSDM630ServiceLogic {

    /**
     * @param protocol 
     *                 Should be an instance of FxToolProtocol
     * @param utils    
     *                 Should be an instance of FxToolServiceLogicUtils
     *                 Dependency injection
     */
    FXTSDM630Cust(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Instantiate dependencies in the production code
     * Is package private but should only be used by the framework
     */
    protected FXTSDM630Cust() {
        super();
    }

    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {

        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        // Only sendFSP's return can change this, and getCustomizeResult reads it only on the path
        // where no step threw.
        boolean serviceHasBeenOk = true;

        try {
            // Both flags are true here, as in FXTSDM630Refurbish; the other service classes beside
            // it pass other combinations.
            initService(serviceContext, serviceConfig, true, true);

	    //Send data
	    log("Sending data to the device...");

	    String partitionFile = sendPartitionImage(serviceConfig);
		
	    // Read once, after sendPartitionImage, and reused by every later step that takes it, so
	    // they all work from the same table.
	    List partitionInfo = getProtocol()
		.getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));

	    FXTSDM630FileToPartitionMapper fileToPartitionMapper = new FXTSDM630FileToPartitionMapper();

	    String mmcBoot = updateBoot(serviceConfig, partitionInfo, fileToPartitionMapper);

	    // The names returned by sendPartitionImage and updateBoot go into the exclusion list for
	    // sendAppSw, so sendAppSw has to come after both calls.
	    ArrayList<String> excludedFiles = new ArrayList<String>();

	    excludedFiles.add(partitionFile);
	    excludedFiles.add(mmcBoot);

	    sendAppSw(serviceConfig, excludedFiles, partitionInfo, fileToPartitionMapper);

	    // This FSP step gets an empty tag list and true as its third argument, and its boolean
	    // return decides the result built below.
	    serviceHasBeenOk = sendFSP(serviceConfig, new ArrayList<String>(), true,
				       partitionInfo, fileToPartitionMapper);

	    sendMSCDF(serviceConfig);

	    sendELabel(serviceConfig, partitionInfo);

	    log("...data sent successfully.");

	    // Set partition A as active
	    setActivePartionA();

	    finalizeService(serviceConfig, partitionInfo);

	    // The result comes from getCustomizeResult using the FSP outcome, not a direct SUCCESSFUL;
	    // the second argument is always false in this flow.
	    serviceResult = getUtils().getCustomizeResult(serviceHasBeenOk, false);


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

	    // This takes any exception not matched above, including unchecked ones; Java requires the
	    // narrower catches to come first, so a new specific catch must go above this one.
	    serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);

        }

	// Runs after success and after any caught exception, so the loader logs are set on both paths;
	// an Error is not caught and would skip this call.
	setLoaderLogs(serviceConfig);

	return serviceResult;
        }
}
