/*
 * Runs the activation service. After the common setup it signs the simlock for the IMEI taken from
 * the device identifiers, then closes the S1 session. Each failure type becomes its own result
 * type, so callers receive a ServiceResult instead of an exception.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * Service logic that the activator registers for the ACTIVATION service type.
 */
class S1MT6752Activation extends S1MT6752ServiceLogic {

    /**
     * Both constructors only delegate to the base class.
     */
    S1MT6752Activation(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MT6752Activation() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Passes false here, as MSCL does; Cust, Refurbish and SU pass true.
            initService(executingContext, config, false);

            log("Sending data to the device...");
            GenericChannel channel = getChannel();
            S1Protocol s1Protocol = getProtocol();
            // Identifiers come from the base class; only the IMEI is used below.
            IdentificationResult identResult = getIdentifiers();

            // Sign the simlock for the device's IMEI
            getUtils().signSimlock(channel, executingContext, config, s1Protocol,
                    identResult.getIMEI());

            log("...data sent successfully.");

            log("Finalizing service...");
            // The session is closed directly with closeS1 and the base class's restart request,
            // rather than through finalizeService as the flashing logics do.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());

            result = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);

            log("...successfully finalized.");
        } catch (ChannelException e) {
            // Known failures map one-to-one to result types. Signing failures get their own
            // SECS_SIMLOCK_SIGNING_FAILED, which the other logics do not use.
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (SignSimlockException e) {
            result = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, e);
        } catch (Exception e) {
            // Any other exception becomes SERVICE_FAILED, so every call that returns has its
            // result set either in the try block or in a catch.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;

    }

}
