/*
 * Runs the Secure Refurbish service: it sends the partition image, reads the partition list and
 * updates boot and application software. It then writes FSP while keeping the values of selected
 * tags, writes the e-label, activates slot A and calls finalizeService. Before the FSP write, the
 * SIMLOCK, CARRIER and RESETNONSECUREADB tag values are looked up from the FSP service file and
 * passed to sendFSP as tags to preserve, with the sparse form off. The result is SUCCESSFUL
 * whenever no exception escapes, and loader logs are set after either outcome.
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
import com.velnenor.cs.ess.shared.updateplatform.AndroidFileKey;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains implementation of service Secure Refurbish
 */
class FXTSM8150Refurbish extends FXTSM8150ServiceLogic {

    FXTSM8150Refurbish(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Leaves protocol and utils to whatever the superclass's no-argument constructor sets.
     */
    FXTSM8150Refurbish() {
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContextConfig, ExecutingServiceConfig executingServiceConfig) {
        // Left unassigned here; the try and every catch assign it before the return.
        ServiceResult serviceResult;
        try {
            initService(executingContextConfig, executingServiceConfig, true, true);

            log("Sending data to the device...");
            String imageResult = sendPartitionImage(executingServiceConfig);

            //retrieve partition info from device
            FxToolChannel fxToolChannel = getChannel().getSubChannel(FxToolChannel.class);
            // Read after the image is sent and reused by every later step that takes partitions.
            List<String> partitions = getProtocol().getPartitionInfoData(fxToolChannel);

            FXTSM8150FileToPartitionMapper partitionMapper = new FXTSM8150FileToPartitionMapper();

            String bootResult = updateBoot(executingServiceConfig, partitions, partitionMapper);

            ArrayList<String> serviceResults = new ArrayList<>();
            serviceResults.add(imageResult);
            serviceResults.add(bootResult);

            sendAppSw(executingServiceConfig, serviceResults, partitions, partitionMapper);

            ArrayList<String> fspTagsToPreserve = new ArrayList<>();
            ArrayList<String> fspTags = new ArrayList<>();

            // Only these three tag names are looked up, and their order is kept when they become
            // an array below.
            fspTags.add("SIMLOCK");
            fspTags.add("CARRIER");
            fspTags.add("RESETNONSECUREADB");

            // getTagValues reads the tags from the file stored under AndroidFileKey.FSP in the
            // service config; whatever it returns is appended to the preserve list.
            fspTagsToPreserve.addAll(getUtils().getTagValues(executingServiceConfig, executingServiceConfig.getAttribute(ServiceFile.class, AndroidFileKey.FSP), fspTags.toArray(new String[0])));

            boolean sendSparseFsp = false;
            // The returned flag is ignored, so the result doesn't depend on it.
            sendFSP(executingServiceConfig, fspTagsToPreserve, sendSparseFsp, partitions, partitionMapper);

            sendELabel(executingServiceConfig, partitions);

            log("...data sent successfully.");

            setActivePartionA();

            finalizeService(executingServiceConfig, partitions);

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
            // Any exception not matched above gives SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        setLoaderLogs(executingServiceConfig);
        return serviceResult;
    }
}
