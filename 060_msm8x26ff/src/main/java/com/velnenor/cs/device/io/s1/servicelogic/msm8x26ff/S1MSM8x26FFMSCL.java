/*
 * Runs the memory stick content load service. After initialize it sends only the MSCDF content,
 * shuts down and reports a plain success, without setting the flash-in-progress flag or building
 * tag lists. Exceptions become typed failure results.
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

class S1MSM8x26FFMSCL extends S1MSM8x26FFServiceLogic {

    S1MSM8x26FFMSCL(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM8x26FFMSCL() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        // Placeholder only: the try ends with an assignment and every catch assigns, so this value
        // is never returned.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            initialize(context, config);
            log("Sending data to the device...");
            sendMSCDF(config);
            log("...data sent successfully.");
            log("Finalizing service...");
            // Reached only if sendMSCDF returned normally; otherwise a catch sets the result and
            // this method skips shutdown.
            shutdown();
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
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceResult;
    }
}
