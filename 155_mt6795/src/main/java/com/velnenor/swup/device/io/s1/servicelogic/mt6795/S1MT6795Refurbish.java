/*
 * Runs the refurbish service in the mode its comments call error tolerant. The sequence is
 * partition image, boot, separate header and payload, application software with the two returned
 * tags, FSP limited to the SIMLOCK block, MS CDF and e-label, then finalizeService with true. The
 * result is SUCCESSFUL whenever no exception is thrown, and any exception type not listed becomes
 * SERVICE_FAILED.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6795;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.swup.device.io.s1.servicelogic.mt6755.S1MT6755ServiceLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Refurbish service for MTK platforms.
 */
class S1MT6795Refurbish extends S1MT6755ServiceLogic {

    /**
     * {@inheritDoc}
     */
    S1MT6795Refurbish(S1Protocol aProtocol, S1MTKServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * {@inheritDoc}
     */
    S1MT6795Refurbish() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult execute(ExecutingContext aHandler, ExecutingServiceConfig aConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Refurbish is always error tolerant
            initService(aHandler, aConfig, true, true);

            log("Sending data to the device...");

            String partitionImageTag = sendPartitionImage(aConfig);
            String bootTag = updateBoot(aConfig);

            separateHeaderAndPayload(true);

            // Only the partition image and boot tags are passed on as assets; nothing else is
            // added for the application software.
            List<String> aUpdateXmlAsset = new ArrayList<String>();
            aUpdateXmlAsset.add(partitionImageTag);
            aUpdateXmlAsset.add(bootTag);
            sendAppSw(aConfig, aUpdateXmlAsset);

            List<String> updatBlocksAsset = new ArrayList<String>();
            // The FSP assets are the tag values that getTagValues finds for the SIMLOCK block in
            // the FSP ServiceFile attribute of the config.
            String[] fspBlocks = { S1MT6795Constants.UPDATE_XML_SIMLOCK };
            updatBlocksAsset.addAll(getUtils().getTagValues(aConfig, aConfig
                .getAttribute(ServiceFile.class, S1MT6795Constants.FSP), fspBlocks));
            // The boolean returned by sendFSP is discarded here, so an FSP send that returns
            // without throwing never changes the result.
            sendFSP(aConfig, updatBlocksAsset, false);

            sendMSCDF(aConfig);
            sendELabel(aConfig);

            log("...data sent successfully.");

            // Refurbish is always error tolerant
            finalizeService(aConfig, true);

            // Unlike Cust, the result does not depend on the FSP outcome; it is fixed to
            // SUCCESSFUL.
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
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceResult;
    }
}
