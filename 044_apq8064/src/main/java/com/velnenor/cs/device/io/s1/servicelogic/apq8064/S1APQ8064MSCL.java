/*
 * Runs the MEM_STICK_CONTENT_LOAD service over the S1 protocol. After initialize, execute raises
 * the flash-in-progress flag, sends the zip file from the cMS_CDF attribute, lowers the flag and
 * calls shutdown. Every Exception is caught and mapped to a ServiceResult, so callers learn the
 * outcome from the returned value, not from a thrown exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

class S1APQ8064MSCL extends S1APQ8064ServiceLogic {

    /**
     * Passes the protocol and utilities straight to the superclass constructor; this class keeps
     * no state of its own.
     */
    S1APQ8064MSCL(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1APQ8064MSCL() {
        super();
    }

    /**
     * Execute the MSContent Load service.
     * 
     * @param context
     *            The context in which the service will be executed.
     * @param serviceConfig
     *            The configuration for this execution.
     * @return The result of the service
     */
    @SuppressWarnings("unused")
    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig serviceConfig) {
        // Initiate result to something we never return
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        // The catch blocks are tried in order and the first matching type picks the
        // ServiceResultType. Anything not matched earlier ends in SERVICE_FAILED, so every path
        // that returns replaces the starting value.
        try {
            // Must run first; it receives MEM_STICK_CONTENT_LOAD and comes before every getChannel
            // and getProtocol call.
            initialize(context, serviceConfig, ServiceType.MEM_STICK_CONTENT_LOAD);

            log("Sending data to the device...");

            ServiceFile mscdFile;
            // The flag is raised before any data is sent and lowered only after the send
            // completes. If a send throws, control jumps to a catch block and this method does not
            // lower the flag.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            separateHeaderAndPayload(true);
            mscdFile = serviceConfig.getAttribute(ServiceFile.class, "cMS_CDF");
            // The tag argument is null here, while the refurbish and update services in this
            // package pass arrays of tag values to the same call.
            getUtils().sendZipFile(getChannel(), serviceConfig, getProtocol(), mscdFile, null);

            log("...data sent successfully.");
            log("Finalizing service...");

            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);

            // Runs before the result becomes SUCCESSFUL, so an exception from shutdown is still
            // reported as a failure type.
            shutdown();
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

            log("...successfully finalized.");

        } catch (ChannelException e) {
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
