/*
 * Runs the activation service that the Activator registers under ServiceType.ACTIVATION. After
 * initService it signs the simlock for the device's IMEI over the current channel and protocol,
 * then closes the S1 session. Each caught failure becomes a ServiceResult whose type matches the
 * exception, so any Exception ends in a returned result instead of propagating. Both constructors
 * only forward to the S1MT6755ServiceLogic base.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755SM30;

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
 * Activation service for S1/MT6755SM30.
 */

class S1MT6755SM30Activation extends S1MT6755ServiceLogic {

    /**
     * Instantiates a new S1MT6755SM30 activation.
     *
     * @param protocol long-lived S1 protocol
     * @param util utility class for MTK service logic
     */
    S1MT6755SM30Activation(S1Protocol protocol, S1MTKServiceLogicUtils util) {
        super(protocol, util);
    }

    /**
     * Instantiates a new S1MT6755SM30 activation.
     */
    S1MT6755SM30Activation() {
        super();
    }

    /**
     * Some call made from execute is deprecated, and the annotation only silences that compiler
     * warning.
     */
    @SuppressWarnings("deprecation")
    @Override
    public ServiceResult execute(ExecutingContext executingContext, ExecutingServiceConfig executingServiceConfig) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Both flags are false here, as in the mem stick load, while the flashing services
            // pass true as the first one; this call runs before any of the getters below.
            initService(executingContext, executingServiceConfig, false, false);

            log("Sending data to the device...");
            GenericChannel ch = getChannel();
            S1Protocol p = getProtocol();
            IdentificationResult ir = getIdentifiers();
            // The IMEI comes from the identification result, so a null from getIdentifiers makes
            // getIMEI throw NullPointerException, which falls to the final catch as
            // SERVICE_FAILED.
            getUtils().signSimlock(ch, executingContext, executingServiceConfig, p, ir.getIMEI());

            log("...data sent successfully.");

            log("Finalizing service...");
            // The session is closed only after signing returned, and if closeS1 throws, the result
            // is a failure type even though signing already went through.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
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
            // Among these services only activation maps SignSimlockException, giving it its own
            // result type.
            serviceResult = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, e);
        } catch (Exception e) {
            // Anything not caught above, including runtime exceptions, becomes SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceResult;
    }
}
