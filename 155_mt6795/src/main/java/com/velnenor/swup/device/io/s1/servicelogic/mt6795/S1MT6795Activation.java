/*
 * Runs the activation service: it sets the service up in the mode its comment calls not error
 * tolerant, signs the simlock on the device with the IMEI from the identification result, and
 * closes the S1 session. The channel, protocol, identifiers and utilities come from
 * S1MT6755ServiceLogic and are read only after initService has run. Each exception type is mapped
 * to its own ServiceResultType, and anything else becomes SERVICE_FAILED.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6795;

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
import com.velnenor.swup.device.io.s1.servicelogic.mt6755.S1MT6755ServiceLogic;

/**
 * Implementation of the Activation service for MTK platforms.
 */
class S1MT6795Activation extends S1MT6755ServiceLogic {

    /**
     * {@inheritDoc}
     */
    S1MT6795Activation(S1Protocol aProtocol, S1MTKServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /**
     * {@inheritDoc}
     */
    S1MT6795Activation() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult execute(ExecutingContext aHandler, ExecutingServiceConfig aConfig) {
        // The NOT_APPLICABLE default is replaced on every path that returns normally, either by
        // the success result or by one of the catch blocks.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // This service cannot be error tolerant
            initService(aHandler, aConfig, false, false);

            log("Sending data to the device...");

            GenericChannel channel = getChannel();
            S1Protocol protocol = getProtocol();
            IdentificationResult idResult = getIdentifiers();
            S1MTKServiceLogicUtils utils = getUtils();
            // Any failure while signing surfaces as SignSimlockException, which is caught below
            // and becomes SECS_SIMLOCK_SIGNING_FAILED.
            utils.signSimlock(channel, aHandler, aConfig, protocol, idResult.getIMEI());

            log("...data sent successfully.");

            log("Finalizing service...");

            // Closes the session directly with closeS1 instead of calling finalizeService, passing
            // on whether a restart was requested.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());

            // The success result is built only after closeS1 returns, so an exception while
            // closing yields a failure result even though the data was already sent.
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL,
                "Activation executed!",
                null);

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
        } catch (SignSimlockException e) {
            // Only this service catches SignSimlockException separately; in the other services an
            // exception of this type would fall through to the generic Exception handler.
            serviceResult = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, e);
        } catch (Exception e) {
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceResult;
    }
}
