/*
 * Runs remote lock signing on an MSM8996 device over S1. runService first prepares the session
 * through initService, which stores the channel and identification result that the getters then
 * return. It passes the device data to the utilities' signRemoteLock and closes the S1 session
 * only on success. Every failure is turned into a ServiceResult instead of being thrown.
 */
package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * Executes a remote lock signing service logic for S1 MSM 8996 devices.
 */
class S1MSM8996TPU extends S1MSM8996ServiceLogic {

    /**
     * Creates an S1 MSM 8996 remote lock signing service logic with a custom protocol.
     *
     * @param protocol Used for communication with the device and to receive some information needed
     *            by some invoked S1 TAs.
     * @param utils The utilities that will be used to perform most actions in the device.
     */
    S1MSM8996TPU(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Creates an S1 MSM 8996 remote lock signing service logic.
     */
    S1MSM8996TPU() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext executingContext,
        ExecutingServiceConfig executingServiceConfig) {

        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Both flags are false, so no flash-in-progress marker is set and no RCA diagnostics
            // are stored. This call must come first, because it fills the channel and
            // identification result read below.
            initService(executingContext, executingServiceConfig, false, false);

            log("Sending data to the device...");

            // These getters return the state that initService just saved on the base class; before
            // that call they are still null.
            GenericChannel channel = getChannel();
            S1Protocol protocol = getProtocol();
            IdentificationResult identificationResult = getIdentifiers();

            try {
                // The colour test passes true only for a RED device, and the version response
                // bytes come from the protocol's cache for this channel.
                getUtils().signRemoteLock(channel, executingContext, executingServiceConfig,
                    protocol,
                    identificationResult.getColor() == Color.RED,
                    identificationResult.getIMEI(), protocol.getCachedVersionResponseBytes(channel));
            } catch (SignRemoteLockException e) {
                // The method returns at once, so closeS1 is not called when signing fails.
                return new ServiceResult(ServiceResultType.SECS_REMOTE_LOCK_SIGNING_FAILED, e);
            }

            log("...data sent successfully.");

            log("Finalizing service...");
            // The device is restarted on close only when the executing context asked for a
            // restart.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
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
            // Any exception not matched above, including one from the signing call other than
            // SignRemoteLockException, is reported as SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return serviceResult;
    }
}
