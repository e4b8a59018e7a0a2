/*
 * Runs the memory stick content load service that the Activator registers under
 * ServiceType.MEM_STICK_CONTENT_LOAD. It is the shortest flow in this package: initService with
 * both flags false, separateHeaderAndPayload(true), the MSCDF send, then a direct closeS1 rather
 * than finalizeService. Success is reported only when every step returns, and each caught
 * exception maps to its own ServiceResult type.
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

/**
 * Mem stick content load service for S1/MT6755SM30.
 */
class S1MT6755SM30MSCL extends S1MT6755ServiceLogic {

    /**
     * Instantiates a new S1MT6755SM30 mem stick content load.
     *
     * @param protocol long-lived S1 protocol
     * @param util utility class for MTK service logic
     */
    S1MT6755SM30MSCL(S1Protocol protocol, S1MTKServiceLogicUtils util) {
        super(protocol, util);
    }

    /**
     * Instantiates a new S1MT6755SM30 mem stick content load.
     */
    S1MT6755SM30MSCL() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig executingServiceConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // It uses the same flags as activation, and this service sends no partition image,
            // boot or application software.
            initService(executingContext, executingServiceConfig, false, false);

            log("Sending data to the device...");

            // It is set before sendMSCDF, in the same order as in customize and refurbish.
            separateHeaderAndPayload(true);
            sendMSCDF(executingServiceConfig);

            log("...data sent successfully.");

            log("Finalizing service...");
            // The S1 session is closed here with whether a restart was requested, instead of
            // through finalizeService with the config as the flashing services do.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            // This is reached only if closeS1 returns normally, so a failure while closing yields
            // an error type even though the MSCDF data was already sent.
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
            // Any other Exception becomes SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceResult;
    }

}
