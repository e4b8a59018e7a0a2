/*
 * Runs the service registered for MEM_STICK_CONTENT_LOAD. After the setup it only calls sendMSCDF,
 * then closes the S1 session directly. Failures are turned into typed results instead of being
 * thrown.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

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

class S1MT6752MSCL extends S1MT6752ServiceLogic {

    S1MT6752MSCL(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MT6752MSCL() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig config) {
        // Replaced on every path that returns, either by SUCCESSFUL or by a catch.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Passes false as Activation does. No partition image, boot or application software is
            // written, so header and payload separation is never switched on.
            initService(executingContext, config, false);
            log("Sending data to the device...");
            sendMSCDF(config);
            log("...data sent successfully.");
            log("Finalizing service...");
            // closeS1 with the restart request is used here instead of the finalizeService call
            // that the flashing logics make.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException e) {
            // Same mapping as the other logics. No simlock signing takes place here, so there is
            // no signing result type.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
