/*
 * Runs the software update that keeps content. It calls initService with the arguments true and
 * false, a combination none of the other services here uses. The application software is sent with
 * the partition image and boot tags plus the NOERASE tag values from the application software
 * file. The FSP is sent with its NOERASE and SIMLOCK tag values, then the e-label, and the service
 * is finalized with false. No MS CDF file is sent.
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
 * Implementation of the Software update without content erase service for MTK platforms.
 */
class S1MT6795SU extends S1MT6755ServiceLogic {

    /**
     * {@inheritDoc}
     */
    S1MT6795SU(S1Protocol aProtocol, S1MTKServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * {@inheritDoc}
     */
    S1MT6795SU() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult execute(ExecutingContext aHandler, ExecutingServiceConfig aConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initService(aHandler, aConfig, true, false);

            log("Sending data to the device...");

            String partitionImageTag = sendPartitionImage(aConfig);
            String bootTag = updateBoot(aConfig);

            separateHeaderAndPayload(true);

            List<String> assets = new ArrayList<String>();
            assets.add(partitionImageTag);
            assets.add(bootTag);
            // The asset list starts with the partition image and boot tags and then adds the
            // NOERASE tag values read from the APPSW ServiceFile attribute of the config.
            assets.addAll(getUtils().getTagValues(aConfig, aConfig
                .getAttribute(ServiceFile.class, S1MT6795Constants.APPSW),
                new String[] { S1MT6795Constants.UPDATE_XML_NOERASE }));

            sendAppSw(aConfig, assets);

            List<String> updateXmlAssets = new ArrayList<String>();
            // Both block names are passed in a single getTagValues call; whatever values it
            // returns for them are sent as the FSP assets.
            String[] values = { S1MT6795Constants.UPDATE_XML_NOERASE, S1MT6795Constants.UPDATE_XML_SIMLOCK };
            updateXmlAssets.addAll(getUtils().getTagValues(aConfig, aConfig
                .getAttribute(ServiceFile.class, S1MT6795Constants.FSP), values));

            // The return value of sendFSP is ignored, as in Refurbish, so only a thrown exception
            // can turn the result into a failure.
            sendFSP(aConfig, updateXmlAssets, false);

            // No sendMSCDF call here, unlike Cust and Refurbish, so the MS CDF file is never sent
            // by this service.
            sendELabel(aConfig);

            log("...data sent successfully.");

            // Passes false where Cust and Refurbish pass true, matching the second argument of
            // initService in each of those services.
            finalizeService(aConfig, false);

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
