/*
 * Runs the customization service in the mode its comments call error tolerant. It sends the
 * partition image and boot, switches to separate header and payload, sends the application
 * software with the two returned tags as its assets, then the FSP, MS CDF and e-label files, and
 * finalizes. The result comes from getCustomizeResult and depends on whether the FSP send reported
 * success, so an FSP failure does not throw but is reflected in the result.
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
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.swup.device.io.s1.servicelogic.mt6755.S1MT6755ServiceLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Customization service for MTK platforms.
 */
class S1MT6795Cust extends S1MT6755ServiceLogic {

    /**
     * {@inheritDoc}
     */
    S1MT6795Cust(S1Protocol aProtocol, S1MTKServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * {@inheritDoc}
     */
    S1MT6795Cust() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult execute(ExecutingContext aHandler, ExecutingServiceConfig aConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Cust is always error tolerant
            initService(aHandler, aConfig, true, true);

            log("Sending data to the device...");

            // The tags returned here become the whole asset list for sendAppSw; the order is
            // partition image first, then boot.
            String partitionImageTag = sendPartitionImage(aConfig);
            String bootTag = updateBoot(aConfig);

            // Called after the first two sends and before the remaining ones, with the same
            // argument and position as in Refurbish and SU.
            separateHeaderAndPayload(true);

            List<String> aUpdateXmlAsset = new ArrayList<String>();
            aUpdateXmlAsset.add(partitionImageTag);
            aUpdateXmlAsset.add(bootTag);

            sendAppSw(aConfig, aUpdateXmlAsset);
            // FSP is sent with an empty asset list and the flag set to true, and its boolean
            // outcome is kept rather than ignored, unlike in Refurbish and SU.
            boolean fspHasSucceeded = sendFSP(aConfig, new ArrayList<String>(), true);
            sendMSCDF(aConfig);
            sendELabel(aConfig);

            log("...data sent successfully.");

            // Cust is always error tolerant
            finalizeService(aConfig, true);

            // The second argument is fixed to false, so only the FSP outcome varies what
            // getCustomizeResult receives.
            serviceResult = getUtils().getCustomizeResult(fspHasSucceeded, false);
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
