/*
 * Runs the OTHER service for an APQ8064 device over the S1 protocol. It initializes for that
 * service type, marks a flash as in progress, sends the TA file stored in the config under "cTA",
 * clears the mark and shuts down. Exceptions are not thrown to the caller; each becomes a failure
 * ServiceResult whose type reflects the exception class.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

/**
 * Service logic for the ServiceType OTHER.
 */
class S1APQ8064Other extends S1APQ8064ServiceLogic {

    /* @clover:skip */
    S1APQ8064Other(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /* @clover:skip */
    S1APQ8064Other() {
        super();
    }

    /**
     * Executes the OTHER service of this SL by sending the TA file to the device.
     */
    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Called before any device communication, with ServiceType.OTHER as the service being
            // run.
            initialize(context, config, ServiceType.OTHER);
            log("Sending data to the device...");
            // The in-progress flag is set on the device before the TA data goes out, and is
            // cleared only after the send returns normally.
            getUtils().setFlashInProgress(getChannel(), getProtocol(), true);
            // The TA file is read from the config attribute keyed "cTA" as a TessFile.
            getUtils().sendTaFile(getChannel(), config, getProtocol(), config.getAttribute(TessFile.class, "cTA"));
            log("...data sent successfully.");
            log("Finalizing service...");
            getUtils().setFlashInProgress(getChannel(), getProtocol(), false);
            shutdown();
            // SUCCESSFUL is set only once shutdown returns, so an exception at any earlier step
            // leaves a failure result instead.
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
