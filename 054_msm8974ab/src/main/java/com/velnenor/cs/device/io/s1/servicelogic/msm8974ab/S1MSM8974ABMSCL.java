/*
 * Runs a single device service from an S1Protocol and S1ServiceLogicUtils: execute calls the
 * inherited initialize, sends the MSCDF data, then calls closeS1, logging each phase. Every
 * exception thrown on the way becomes a ServiceResult whose type names the failure, so callers
 * read the outcome from the return value rather than from a thrown exception.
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
 * MSM8974AB MSCL servicelogic.
 */
class S1MSM8974ABMSCL extends S1MSM8974ABServiceLogic {

    /**
     * Passes both arguments straight to the superclass; this class adds no fields of its own.
     */
    S1MSM8974ABMSCL(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Relies on the superclass's no-argument constructor, so no protocol or utils are supplied
     * here.
     */
    @SuppressWarnings("unused")
    S1MSM8974ABMSCL() {
    }

    /**
     * The steps run in order and the first exception skips the rest, so a failure in sendMSCDF
     * means closeS1 is never called.
     */
    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            initialize(context, config);

            // Send data to the device
            log("Sending data to the device...");

            sendMSCDF(config);

            log("...data sent successfully.");

            // Finalizing service
            log("Finalizing service...");

            closeS1();

            // SUCCESSFUL is assigned only after closeS1 returns, so an exception while closing
            // yields its own failure type instead.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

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

            // Catches any remaining checked or runtime exception as SERVICE_FAILED; the specific
            // clauses above take precedence because Java uses the first matching clause.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, error);

        }

        return result;

    }

}
