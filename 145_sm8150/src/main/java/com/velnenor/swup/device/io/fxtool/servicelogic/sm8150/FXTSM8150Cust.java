/*
 * Runs the Customization service on an SM8150 device over the FX tool channel. It writes the
 * partition image, reads the device's partition list, then updates boot, application software, FSP
 * and the e-label, sets slot A active and finalizes. The same partition list and one mapper
 * instance are passed to each step, so the steps must run in this order. Any exception stops the
 * sequence and is turned into a ServiceResult type, and loader logs are attached after both
 * success and failure.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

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

/**
 * This class contains implementation of service Customization
 */
class FXTSM8150Cust extends FXTSM8150ServiceLogic {

    FXTSM8150Cust(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Leaves protocol and utils to whatever the superclass's no-argument constructor sets.
     */
    FXTSM8150Cust() {
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContextConfig, ExecutingServiceConfig executingServiceConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(executingContextConfig, executingServiceConfig, true, true);

            log("Sending data to the device...");
            String imageResult = sendPartitionImage(executingServiceConfig);

            //retrieve partition info from device
            FxToolChannel fxToolChannel = getChannel().getSubChannel(FxToolChannel.class);
            // Read only after sendPartitionImage; this one list is then reused by updateBoot,
            // sendAppSw, sendFSP, sendELabel and finalizeService.
            List<String> partitions = getProtocol().getPartitionInfoData(fxToolChannel);

            FXTSM8150FileToPartitionMapper partitionMapper = new FXTSM8150FileToPartitionMapper();

            String bootResult = updateBoot(executingServiceConfig, partitions, partitionMapper);

            // Holds the image and boot results in that order and is handed to sendAppSw; it isn't
            // read again here.
            ArrayList<String> serviceResults = new ArrayList<>();
            serviceResults.add(imageResult);
            serviceResults.add(bootResult);

            sendAppSw(executingServiceConfig, serviceResults, partitions, partitionMapper);

            // No tags are kept and the sparse form is requested; the returned flag feeds the final
            // result.
            List<String> fspTagsToPreserve = new ArrayList<>();
            boolean sendSparseFsp = true;
            boolean success = sendFSP(executingServiceConfig, fspTagsToPreserve, sendSparseFsp, partitions, partitionMapper);

            sendELabel(executingServiceConfig, partitions);
            log("...data sent successfully.");

            setActivePartionA();

            finalizeService(executingServiceConfig, partitions);

            // Only here does the result depend on a step's outcome, through getCustomizeResult
            // with the FSP flag.
            serviceResult = getUtils().getCustomizeResult(success, false);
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
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        // Runs after the success path and after every caught exception.
        setLoaderLogs(executingServiceConfig);
        return serviceResult;
    }
}
