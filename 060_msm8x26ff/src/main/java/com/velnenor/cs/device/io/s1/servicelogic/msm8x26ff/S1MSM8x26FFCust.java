/*
 * Runs the customize service, which sends content in a fixed order. Crash logs go first, then the
 * partition image and boot are processed, and their two returned tag values are handed to
 * sendAppSw. FSP, MSCDF and e-label data follow, then finalize. The boolean returned by sendFSP
 * decides the result through getCustomizeResult. Exceptions become typed failure results.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x26ff;

import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

class S1MSM8x26FFCust extends S1MSM8x26FFServiceLogic {

    S1MSM8x26FFCust(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM8x26FFCust() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(context, config);
            setFlashInProgress(true);
            sendCrashLogs(context);
            log("Sending data to the device...");
            // Both values must exist before sendAppSw, which receives them in this order:
            // partition image first, boot second.
            String sysPartTagValue = sendPartitionImage(config);
            String boot = updateBoot(config);
            // Turned on before sendAppSw, the first send that follows it.
            separateHeaderAndPayload(true);
            ArrayList<String> tagValues = new ArrayList<String>();
            tagValues.add(sysPartTagValue);
            tagValues.add(boot);
            sendAppSw(config, tagValues);
            // Starts empty, so sendFSP gets no pre-read simlock values here, unlike refurbish; its
            // boolean return becomes getCustomizeResult's first argument.
            List<String> tagValuesSimlocks = new ArrayList<String>();
            boolean simlockSent = sendFSP(config, tagValuesSimlocks, true);
            sendMSCDF(config);
            sendELabel(config);
            log("...data sent successfully.");
            // Two-argument overload from the base class, not Object.finalize(); it stands where
            // other services here call shutdown.
            finalize(config, true);
            // Unlike the other services, the success result is built by the utilities from the FSP
            // return value and false.
            serviceResult = getUtils().getCustomizeResult(simlockSent, false);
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
