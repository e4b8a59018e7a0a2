/*
 * Runs activation on the device over S1: after initialization it signs the SIM lock and then the
 * remote lock through the shared utilities, passing the IMEI from the identification result to
 * both, then closes S1. Every outcome is returned as a ServiceResult instead of thrown, so callers
 * read success or the kind of failure from the return value.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

class S1MT6737TActivation extends S1MT6737TServiceLogic
{

    S1MT6737TActivation(final S1Protocol aS1Protocol, final S1MTKServiceLogicUtils aServiceLogicUtils)
    {
        super(aS1Protocol, aServiceLogicUtils);
    }

    S1MT6737TActivation()
    {
        // Instantiated through DefaultServiceLogicFactory.
    }

    /**
     * A SIM-lock signing failure is recorded but does not stop the remote-lock step. A remote-lock
     * failure returns at once, without closing S1. A run that reaches the end reports SUCCESSFUL
     * only if no earlier failure was recorded.
     */
    @Override
    public ServiceResult runService(final ExecutingContext context,
                                 final ExecutingServiceConfig config)
    {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try
        {
            // If initialization throws, no signing step runs, and the outer catches turn the
            // exception into a result.
            initService(context, config, false, false);

            log("Sending data to the device...");
            final GenericChannel channel;
            final S1Protocol s1Protocol;
            final IdentificationResult identificationResult;

            channel = getChannel();
            s1Protocol = getProtocol();
            identificationResult = getIdentifiers();
            // The result alone cannot tell the end of the run whether the SIM-lock step failed;
            // this flag keeps the success result from replacing that failure.
            boolean simlockFailed = false;

            try
            {
                getUtils().signSimlock(channel, context, config, s1Protocol, identificationResult.getIMEI());
            }
            catch (SignSimlockException signSimlockException)
            {
                // Not returned: execution continues to the remote-lock step, and this result is
                // kept if the run reaches the end.
                simlockFailed = true;
                result = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, signSimlockException);
            }

            try
            {
                // The color flag is true only for Color.RED; the last argument is the version
                // response that the protocol has cached for this channel.
                getUtils().signRemoteLock(channel,
                                          context,
                                          config,
                                          s1Protocol,
                                          identificationResult.getColor() == Color.RED,
                                          identificationResult.getIMEI(),
                                          s1Protocol.getCachedVersionResponseBytes(channel));
            }
            catch (SignRemoteLockException signRemoteLockException)
            {
                // If both signing steps fail, this result is returned and the SIM-lock failure
                // stored earlier is dropped.
                return new ServiceResult(ServiceResultType.SECS_REMOTE_LOCK_SIGNING_FAILED, signRemoteLockException);
            }

            log("...data sent successfully.");

            log("Finalizing service...");
            // This also runs after a SIM-lock failure, so S1 is closed in that case too; whether a
            // restart happens follows isRestartRequested.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            // Example: the SIM lock fails, the remote lock succeeds and the close succeeds, so the
            // run ends with SECS_SIMLOCK_SIGNING_FAILED, not SUCCESSFUL.
            if (!simlockFailed)
            {
                result = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            }
            log("...successfully finalized.");
        }
        catch (final ChannelException channelException)
        {
            // Catch clauses are tried in order, with the specific types before Exception; any
            // other exception, including runtime ones, becomes SERVICE_FAILED. The two signing
            // exceptions are handled at their own steps.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, channelException);
        }
        catch (final RemoteErrorException remoteErrorException)
        {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, remoteErrorException);
        }
        catch (final ProtocolException protocolException)
        {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, protocolException);
        }
        catch (final LocalIoException localIoException)
        {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, localIoException);
        }
        catch (final ProtocolConstructionException protocolConstructionException)
        {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, protocolConstructionException);
        }
        catch (final Exception exception)
        {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, exception);
        }

        return result;
    }
}
