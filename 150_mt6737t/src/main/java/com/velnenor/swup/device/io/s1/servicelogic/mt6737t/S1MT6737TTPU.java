/*
 * Runs a remote-lock signing service on an MT6737T device over the S1 protocol. The service is
 * prepared without the flash-in-progress flag and without diagnostics. The lock is then signed
 * through the utilities, using whether the device is RED, its IMEI and the cached version response
 * bytes. The S1 session is closed directly with closeS1, without the timestamp and flag steps of
 * finalizeService. A signing failure gets its own result type, and other exceptions map to result
 * types as in S1MT6737TSUCE.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6737t;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

class S1MT6737TTPU extends S1MT6737TServiceLogic {

    S1MT6737TTPU(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
        super(protocol, utils);
    }

    // or instantiate ServiceLogic using protocol service
    // provider system
    S1MT6737TTPU() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext context, ExecutingServiceConfig config)
    {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Neither flag is set, so finalizeService is not needed to clear a flash-in-progress
            // flag afterwards.
            initService(context, config, false, false);

            log("Sending data to the device...");

            // These getters return values set by initService on the line above, so they must be
            // read after it.
            GenericChannel channel = getChannel();
            S1Protocol protocol = getProtocol();
            IdentificationResult identifiers = getIdentifiers();

            try {
                getUtils().signRemoteLock(channel, context, config, protocol,
                        identifiers.getColor() == Color.RED, identifiers.getIMEI(), 
                        protocol.getCachedVersionResponseBytes(channel));
            } catch (SignRemoteLockException e) {
                // Returns at once, so closeS1 is not called after a signing failure.
                result = new ServiceResult(ServiceResultType.SECS_REMOTE_LOCK_SIGNING_FAILED, e);
                return result;
            }

            log("...data sent successfully.");

            log("Finalizing service...");
            // Whether the device restarts depends on the restart request recorded in the execution
            // context.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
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
        }
        catch (Exception e)
        {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
