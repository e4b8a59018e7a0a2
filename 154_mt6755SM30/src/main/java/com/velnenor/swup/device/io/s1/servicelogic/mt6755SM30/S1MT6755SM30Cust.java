/*
 * Runs the customize service that the Activator registers under ServiceType.CUSTOMIZE. After
 * initService it sends the partition image and updates the boot part, then sends the application
 * software along with both step results, then the FSP, MSCDF and ELabel data, and finalizes.
 * Unlike refurbish and software update, it keeps the boolean returned by sendFSP and lets
 * getCustomizeResult build the final result from it. Exceptions map to ServiceResult types as in
 * the sibling services.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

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
 * Customization service for S1/MT6755SM30.
 */
class S1MT6755SM30Cust extends S1MT6755ServiceLogic {
   
    /**
     * Instantiates a new S1MT6755SM30 customization.
     *
     * @param protocol long-lived S1 protocol
     * @param util utility class for MTK service logic
     */
    S1MT6755SM30Cust(S1Protocol protocol, S1MTKServiceLogicUtils util) {
        super(protocol, util);
    }

    /**
     * Instantiates a new S1MT6755SM30 customization.
     */
    S1MT6755SM30Cust() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig executingServiceConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Both flags are true, as in refurbish, while software update passes true and false.
            initService(executingContext, executingServiceConfig, true, true);

            log("Sending data to the device...");

            String sPartitionResult = sendPartitionImage(executingServiceConfig);
            // It is set between the partition image and the boot update, the same order that
            // refurbish and software update use.
            separateHeaderAndPayload(true);
            String sBootResult = updateBoot(executingServiceConfig);

            // The strings returned by the partition and boot steps are collected in that order and
            // handed to sendAppSw.
            List<String> lsErrorList = new ArrayList<String>();
            lsErrorList.add(sPartitionResult);
            lsErrorList.add(sBootResult);

            sendAppSw(executingServiceConfig, lsErrorList);
            List<String> lsXmlTagValuesToUpload = new ArrayList<String>();
            // An empty tag list and true are passed, where refurbish and software update pass
            // collected tag values and false; the returned flag feeds the final result.
            boolean bOperationSuccessful = sendFSP(executingServiceConfig, lsXmlTagValuesToUpload, true);
            sendMSCDF(executingServiceConfig);
            sendELabel(executingServiceConfig);

            log("...data sent successfully.");

            finalizeService(executingServiceConfig);
            // The outcome of sendFSP and a fixed false shape the result, instead of a fixed
            // SUCCESSFUL as in the other flashing services.
            serviceResult = getUtils().getCustomizeResult(bOperationSuccessful, false);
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
            // Any other Exception becomes SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceResult;
    }
}
