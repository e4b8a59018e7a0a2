/*
 * Carries out device activation as a single service run. It opens the ACTIVATION service, then
 * asks the shared utilities to sign the SIM lock and reset the sync status, keyed by the device
 * IMEI. After that it shuts the connection down. Each exception class is turned into a matching
 * ServiceResultType rather than thrown, so callers always receive a result object.
 */
package com.velnenor.cs.device.io.s1.servicelogic.apq8064;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;

/**
 * The default activation service logic.
 */
class S1APQ8064Activation extends S1APQ8064ServiceLogic {

    /**
     * @param protocol S1Protocol epsilon.
     * @param utils The utilities.
     */
    S1APQ8064Activation(
            final S1Protocol protocol,
            final S1ServiceLogicUtils utils) {
        // Passes the protocol and utilities to the shared base logic.
        super(protocol, utils);
    }

    /**
     * @see S1APQ8064ServiceLogic#S1APQ8064ServiceLogic()
     */
    S1APQ8064Activation() {
        // The no-argument form leaves setup to the base class.
        super();
    }

    /**
     * @see ServiceLogic#execute(ExecutingContext, ExecutingServiceConfig)
     */
    @Override
    public ServiceResult execute(
            final ExecutingContext context,
            final ExecutingServiceConfig config) {

        // Placeholder only: a finished try block or any caught Exception replaces it, so it is
        // never returned normally.
        ServiceResult serviceResult = new ServiceResult(
                ServiceResultType.NOT_APPLICABLE);
        try {
            // Runs first; the calls after it read the channel, protocol and identifiers that this
            // logic exposes once it is initialized.
            initialize(context, config, ServiceType.ACTIVATION);
            // The signing call that follows sends the data; its IMEI comes from the device
            // identifiers read during initialization.
            log("Sending data to the device...");

            // Actual activation.
            getUtils().signSimlockAndResetSyncStatus(getChannel(),
                                                            context,
                                                            config,
                                                            getProtocol(),
                                                            getIdentifiers().getIMEI());
            log("...data sent successfully.");
            log("Finalizing service...");
            // A failure here falls into the catches below, so SUCCESSFUL is only built after
            // shutdown returns.
            shutdown();
            // Success carries a text message and a null third argument.
            serviceResult = new ServiceResult(
                    ServiceResultType.SUCCESSFUL,
                    "Activation executed!",
                    null);
            // If this log call throws, the Exception catch replaces the success result with
            // SERVICE_FAILED.
            log("...successfully finalized.");
        } catch (ChannelException ex) {
            // Catches are tested top to bottom, so an exception is reported under the first listed
            // type it matches.
            serviceResult = new ServiceResult(
                    ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ex);
        } catch (RemoteErrorException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.DEVICE_REMOTE_ERROR, ex);
        } catch (ProtocolException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.PROTOCOL_ERROR, ex);
        } catch (LocalIoException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.LOCAL_IO_ERROR, ex);
        } catch (ProtocolConstructionException ex) {
            serviceResult = new ServiceResult(
                    ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, ex);
        } catch (SignSimlockException ex) {
            // A failed SIM lock signing gets its own result type rather than a generic failure.
            serviceResult =
                    new ServiceResult(
                            ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED,
                            ex);
        } catch (SECSAuthorizationException ex) {
            // A SECS authorization refusal is reported as the user not being allowed to use the
            // activation dongle.
            serviceResult =
                    new ServiceResult(
                            ServiceResultType.USER_NOT_ALLOWED_TO_USE_ACTIVATION_DONGLE,
                            ex);
        } catch (SECSTicketServerException ex) {
            // Ticket server errors are reported as backend communication failures.
            serviceResult =
                    new ServiceResult(
                            ServiceResultType.BACKEND_COMMUNICATION_FAILED,
                            ex);
        } catch (Exception ex) {
            // Any other Exception, including runtime ones, ends as SERVICE_FAILED.
            serviceResult = new ServiceResult(
                    ServiceResultType.SERVICE_FAILED, ex);
        }
        return serviceResult;
    }

}
