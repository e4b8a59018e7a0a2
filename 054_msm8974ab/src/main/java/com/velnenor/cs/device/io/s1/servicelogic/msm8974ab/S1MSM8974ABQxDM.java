/*
 * Runs the QxDM sending service: execute calls the inherited initialize, sendQxDM and closeS1 in
 * that order, with log lines marking each phase. Exceptions are caught and mapped onto
 * ServiceResultType values, so execute returns a result instead of throwing. No flash-in-progress
 * flag is set and no crash logs are sent here.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974ab;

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
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

/**
 * MSM8974AB QxDM servicelogic.
 */
class S1MSM8974ABQxDM extends S1MSM8974ABServiceLogic {

    /**
     * Hands the protocol and utils to the superclass unchanged; no state is kept in this class.
     */
    S1MSM8974ABQxDM(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Uses the superclass's no-argument constructor, so nothing is passed up.
     */
    @SuppressWarnings("unused")
    S1MSM8974ABQxDM() {
    }

    /**
     * A failure in initialize or sendQxDM skips every later step, including closeS1.
     */
    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            initialize(context, config);

            // Send data to the device
            log("Sending data to the device...");

            sendQxDM(config);

            log("...data sent successfully.");

            // Finalizing service
            log("Finalizing service...");

            // SUCCESSFUL is set before closeS1, but this does not mask a failure there: an
            // exception from closeS1 reaches a catch clause that overwrites the result.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

            closeS1();

            log("...successfully finalized.");

        } catch (final ChannelException channelError) {

            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, channelError);

        } catch (final RemoteErrorException remoteError) {

            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, remoteError);

        } catch (final ProtocolException protocolError) {

            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, protocolError);

        } catch (final LocalIoException localError) {

            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, localError);

        } catch (final ProtocolConstructionException protocolConstructionException) {

            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, protocolConstructionException);

        } catch (final Exception error) {

            // Last-resort clause for any other Exception, reported as SERVICE_FAILED; Errors are
            // not Exceptions and still propagate out of execute.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, error);

        }

        return result;

    }

}
