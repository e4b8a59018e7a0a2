/*
 * Runs the activation service on a connected device. It sends and configures the loader, has the
 * SIM-lock data signed and the sync status reset for the device's IMEI, and then shuts the
 * protocol down. Each known exception type becomes its own ServiceResultType, and anything else
 * becomes SERVICE_FAILED.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x60;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;

/**
 * Implementation of Activation for MSM8x60.
 *
 */
class S1MSM8x60Activation extends S1MSM8x60ServiceLogic {
    /**
     * Config attribute key under which the loader ServiceFile is looked up.
     */
    private static final String LOADER = "cLOADER";

    // Default Constructor for service loading
    S1MSM8x60Activation() {
    }

    /**
     * Instantiates a new s1 activation service logic.
     *
     * @param aProtocol the protocol to use
     * @param aUtils the utils to use
     */
    S1MSM8x60Activation(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        // This NOT_APPLICABLE value never reaches the return, because the try ends by assigning
        // SUCCESSFUL and every catch assigns its own result.
        @SuppressWarnings("unused")
        ServiceResult res = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = aContext.getChannel();
        final IdentificationResult idResult = aContext.getIdentficationResult();
        try {
            aContext.log("Preparing service...");
            // The loader is sent before anything else because the later calls all run against it.
            aUtils.sendLoader(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, LOADER));
            // The flag is true only when the identified device color is BROWN, and false for every
            // other color.
            aUtils.configureLoader(channel, aConfig, aProtocol,
                    idResult.getColor() == Color.BROWN);
            aContext.log("...service successfully prepared.");
            aContext.log("Sending data to the device...");
            // The IMEI from the identification result is what the signing step is keyed to.
            aUtils.signSimlockAndResetSyncStatus(channel, aContext, aConfig, aProtocol,
                    idResult.getIMEI());
            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");
            // Shutdown comes before the success result is built, so a failure here is still
            // reported through the matching catch.
            aProtocol.shutdown(channel);
            res = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            aContext.log("...successfully finalized.");
        } catch (ChannelException cEx) {
            // A catch clause only receives exceptions not matched by an earlier one; the final
            // Exception clause also takes runtime exceptions thrown by any step.
            res = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, cEx);
        } catch (RemoteErrorException e) {
            res = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            res = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            res = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            res = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (SignSimlockException ae) {
            res = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, ae);
        } catch (SECSAuthorizationException ex) {
            // A SECS authorization failure is reported as the user not being allowed to use the
            // activation dongle, distinct from a ticket-server failure below.
            res = new ServiceResult(ServiceResultType.USER_NOT_ALLOWED_TO_USE_ACTIVATION_DONGLE,
                    ex);
        } catch (SECSTicketServerException se) {
            res = new ServiceResult(ServiceResultType.BACKEND_COMMUNICATION_FAILED, se);
        } catch (Exception e) {
            res = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return res;
    }
}
