/*
 * Runs the full service flow with tagged FSP data. After initService it sends the partition image,
 * reads the partition table once, updates boot and sends application software with the partition
 * image name and updateBoot's returned name excluded. It then calls sendFSP with a tag list that
 * getTagValues builds from the FSP service file and three fixed flags, followed by sendMSCDF and
 * sendELabel. Last, it marks partition A active and calls finalizeService. It matches
 * FXTSDM630Cust in step order and initService flags, but passes tags and false to sendFSP and
 * reports SUCCESSFUL directly. setLoaderLogs runs on both paths.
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
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

public class FXTSDM630Refurbish extends FXTSDM630ServiceLogic {

    /**
     * @param protocol 
     *                 Should be an instance of FxToolProtocol
     * @param utils    
     *                 Should be an instance of FxToolServiceLogicUtils
     *                 Dependency injection
     */
    FXTSDM630Refurbish(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Instantiate dependencies in the production code
     * Is package private but should only be used by the framework
     */
    protected FXTSDM630Refurbish() {
        super();
    }

    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {

        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Both flags are true, as in FXTSDM630Cust.
            initService(serviceContext, serviceConfig, true, true);

	    //Send data
	    log("Sending data to the device...");

	    String partitionFile = sendPartitionImage(serviceConfig);

	    // Read once and reused by updateBoot, sendAppSw, sendFSP, sendELabel and finalizeService.
	    List partitionInfo = getProtocol()
		.getPartitionInfoData(getChannel().getSubChannel(FxToolChannel.class));

	    FXTSDM630FileToPartitionMapper fileToPartitionMapper = new FXTSDM630FileToPartitionMapper();

	    String mmcBoot = updateBoot(serviceConfig, partitionInfo, fileToPartitionMapper);

	    // sendAppSw must come after sendPartitionImage and updateBoot, since their returned names
	    // fill this exclusion list.
	    ArrayList<String> excludedFiles = new ArrayList<String>();

	    excludedFiles.add(partitionFile);
	    excludedFiles.add(mmcBoot);

	    sendAppSw(serviceConfig, excludedFiles, partitionInfo, fileToPartitionMapper);

	    ArrayList<String> tags = new ArrayList<String>();
	    ArrayList<String> flags = new ArrayList<String>();

	    // The three flags become a three-element String array for getTagValues, together with the
	    // FSP ServiceFile read from the config attributes under AndroidFileKey.FSP.
	    flags.add ("SIMLOCK");
	    flags.add ("CARRIER");
	    flags.add ("RESETNONSECUREADB");

	    // tags starts empty, so afterwards it holds exactly what getTagValues returned; a null
	    // return makes addAll throw NullPointerException, which the last catch reports as
	    // SERVICE_FAILED.
	    tags.addAll(getUtils().getTagValues(serviceConfig,
						serviceConfig.getAttribute(ServiceFile.class,
											 AndroidFileKey.FSP),
						flags.toArray(new String[0])));

	    // Third argument false, as in FXTSDM630ETS; the boolean this returns is not used, so the
	    // result does not depend on it.
	    sendFSP(serviceConfig, tags, false,
		    partitionInfo, fileToPartitionMapper);

	    sendMSCDF(serviceConfig);

	    sendELabel(serviceConfig, partitionInfo);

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

	// Runs after success and after any caught exception, so the loader logs are set on both paths.
	setLoaderLogs(serviceConfig);

	return serviceResult;
    }
}
