/*
 * Signs the device remote lock and then shuts the device down. After initialisation it fetches the
 * FxTool sub-channel, protocol and identifiers, derives from the device's default security setting
 * whether activation is required, and passes these with the IMEI and system info bytes to the
 * signing step. A signing failure returns at once with its own result type; other failures are
 * mapped to result types by the outer catch clauses.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

/**
 * ServiceLogic implementation of the TPU service, which signs the
 * device remote lock.
 */
public class FXTSDM630TPU extends FXTSDM630ServiceLogic {

    /**
     * Use this to inject dependencies.
     *
     * @param protocol the internal protocol api.
     * @param utils the utils class used to modularize ServiceLogic.
     */
    FXTSDM630TPU(
            FxToolProtocol protocol,
            FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    protected FXTSDM630TPU() {
        super();
    }

    @Override
    public ServiceResult execute(
            ExecutingContext executingContext, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(executingContext, config, false, false);

            log("Sending data to the device...");

            // Channel and protocol are fetched once and reused for signing and shutdown, so both
            // steps talk to the device over the same sub-channel.
            FxToolChannel fxToolChannel =
                    getChannel().getSubChannel(FxToolChannel.class);
            FxToolProtocol fxToolProtocol = getProtocol();
            // Read after initService has run; only its IMEI is used, as an argument to the signing
            // step below.
            IdentificationResult idResult = getIdentifiers();

            //Sign Remote Lock
            boolean requireActivation =
                    fxToolProtocol.getDefaultSecurity(fxToolChannel).isPresent()
                            && fxToolProtocol.getDefaultSecurity(fxToolChannel)
                            .get().equalsIgnoreCase("ON");

            // requireActivation above is true only when the device reports a default security
            // value equal to ON ignoring case: "on" gives true, while "OFF" or no value at all
            // gives false.
            try {
                getUtils().signRemoteLock(
                        fxToolChannel,
                        executingContext,
                        config,
                        fxToolProtocol,
                        requireActivation,
                        idResult.getIMEI(),
                        fxToolProtocol.getSystemInfoBytes(fxToolChannel));
            } catch (SignRemoteLockException srle) {
                // Returns immediately with a signing-specific result, so shutdown and
                // setLoaderLogs are not run on this path.
                return new ServiceResult(
                        ServiceResultType.SECS_REMOTE_LOCK_SIGNING_FAILED, srle);
            }

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Runs only after signing succeeded; an exception here reaches the outer catch clauses
            // rather than the signing result.
            getUtils().shutdown(fxToolChannel, fxToolProtocol);


            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException ce) {
            // The first clause matching the thrown type sets the result type, and anything not
            // matched by the specific clauses becomes SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ce);
        } catch (RemoteErrorException re) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, re);
        } catch (ProtocolException pe) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pe);
        } catch (LocalIoException lioe) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, lioe);
        } catch (ProtocolConstructionException pce) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pce);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        // Reached on success and on every caught failure, but not after the early signing return
        // above.
        setLoaderLogs(config);
        return result;
    }
}
