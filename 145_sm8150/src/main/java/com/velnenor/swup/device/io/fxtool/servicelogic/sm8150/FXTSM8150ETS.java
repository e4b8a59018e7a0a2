/*
 * Runs the ETS service: it sends the partition image, reads the partition list, updates boot and
 * application software, and writes FSP with no preserved tags and sparse off. Then slot A is set
 * active and the device is synced and shut down. Unlike the customization flow there is no e-label
 * step and no finalizeService call, and initService gets false, false. The outcome is SUCCESSFUL
 * whenever no exception escapes, each caught exception maps to its own ServiceResultType, and
 * loader logs are set either way.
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
 * This class contains implementation of service ETS
 */
class FXTSM8150ETS extends FXTSM8150ServiceLogic {

    FXTSM8150ETS(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Leaves protocol and utils to whatever the superclass's no-argument constructor sets.
     */
    FXTSM8150ETS() {
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContextConfig, ExecutingServiceConfig executingServiceConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(executingContextConfig, executingServiceConfig, false, false);

            log("Sending data to the device...");
            String imageResult = sendPartitionImage(executingServiceConfig);

            //retrieve partition info from device
            FxToolChannel fxToolChannel = getChannel().getSubChannel(FxToolChannel.class);
            // Read after the image is sent and shared by the boot, application and FSP steps.
            List<String> partitions = getProtocol().getPartitionInfoData(fxToolChannel);

            FXTSM8150FileToPartitionMapper partitionMapper = new FXTSM8150FileToPartitionMapper();

            String bootResult = updateBoot(executingServiceConfig, partitions, partitionMapper);

            ArrayList<String> serviceResults = new ArrayList<>();
            serviceResults.add(imageResult);
            serviceResults.add(bootResult);

            // Receives the image and boot results gathered just above.
            sendAppSw(executingServiceConfig, serviceResults, partitions, partitionMapper);

            List<String> fspTagsToPreserve = new ArrayList<>();
            // The boolean sendFSP returns is dropped, so a false result still ends as SUCCESSFUL.
            sendFSP(executingServiceConfig, fspTagsToPreserve, false, partitions, partitionMapper);

            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");

            setActivePartionA();

            // sync and shut down phone as part of finalization
            getUtils().synch(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());

            // TODO Should we wait for phone to be disconnected from computer?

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
            // Any exception not caught above becomes SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        // Runs on the success path and after any caught exception.
        setLoaderLogs(executingServiceConfig);
        return serviceResult;
    }

}
