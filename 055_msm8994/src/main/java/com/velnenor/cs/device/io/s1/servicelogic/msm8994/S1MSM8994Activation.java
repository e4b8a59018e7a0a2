/*
 * Runs the activation service for the S1 MSM8994 platform; Activator hands this class to a
 * DefaultServiceLogicFactory for ServiceType.ACTIVATION. execute first calls the inherited
 * initService. It then passes the channel, the protocol and the device IMEI from the
 * identification result to the utils' signSimlock, closes the S1 session through closeS1 and
 * reports success. Every exception is turned into a ServiceResult instead of being thrown to the
 * caller.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

class S1MSM8994Activation extends S1MSM8994ServiceLogic {

    /**
     * Lets a caller supply the protocol and utils directly instead of leaving them to the
     * superclass defaults.
     */
    S1MSM8994Activation(S1Protocol s1Protocol, S1ServiceLogicUtils utils) {
        // For testing purpose
        super(s1Protocol, utils);
    }

    /**
     * Leaves all inherited state to the superclass; execute calls initService before it reads any
     * channel, protocol or identifiers.
     */
    S1MSM8994Activation() {
        // Empty constructor. Just created to load.
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(context, config, false, false);

            log("Sending data to the device...");
            GenericChannel channel = getChannel();
            S1Protocol protocol = getProtocol();
            IdentificationResult identifiers = getIdentifiers();
            // The IMEI is read from getIdentifiers() only after initService has run, and signing
            // must finish without throwing before closeS1 is reached.
            getUtils().signSimlock(channel, context, config, protocol, identifiers.getIMEI());
            log("...data sent successfully.");

            log("Finalizing service...");
            // closeS1 receives a fresh getChannel() and getProtocol() plus the
            // isRestartRequested() flag, and is skipped when any earlier step throws.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL , "Activation executed!",
                    null);
            log("...successfully finalized.");
        } catch (ChannelException ex) {
            // Catch clauses are tried top to bottom, so the first matching type picks the result
            // type; SignSimlockException maps to SECS_SIMLOCK_SIGNING_FAILED, and the last clause
            // turns any other Exception into SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ex);
        } catch (RemoteErrorException ex) {
            serviceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, ex);
        } catch (ProtocolException ex) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, ex);
        } catch (LocalIoException ex) {
            serviceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, ex);
        } catch (ProtocolConstructionException ex) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, ex);
        } catch (SignSimlockException ex) {
            serviceResult = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, ex);
        } catch (Exception ex) {
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
        }

        return serviceResult;
    }
}
