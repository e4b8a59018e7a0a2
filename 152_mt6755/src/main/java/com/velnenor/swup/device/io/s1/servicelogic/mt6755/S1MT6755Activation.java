/*
 * Runs the activation service. It initialises, signs the simlock over the device channel using the
 * identified IMEI, closes the S1 session and reports success. Each exception type that can
 * interrupt these steps is turned into its own ServiceResultType, so the method returns a result
 * instead of throwing.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755;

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
 * This is a service logic for S1 platform devices that are MTK.
 * It implements the activation service.
 */
class S1MT6755Activation extends S1MT6755ServiceLogic {

    /**
     * Hands protocol and utilities to the superclass; the no-argument constructor below leaves
     * that to the framework.
     */
    S1MT6755Activation(final S1Protocol aS1Protocol,
                       final S1MTKServiceLogicUtils aS1MTKServiceLogicUtils) {
        super(aS1Protocol, aS1MTKServiceLogicUtils);
    }

    /**
     * Empty default constructor as required by framework.
     */
    S1MT6755Activation() {
    }

    @Override
    public ServiceResult runService(final ExecutingContext context,
            final ExecutingServiceConfig config) {
        // Every normal exit assigns a new result, either at the end of the try block or in a
        // catch, so this initial value is not what gets returned.
        ServiceResult lServiceResult
            = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Both flags are false here, as in MSCL; Cust and Refurbish pass true, true and SU
            // passes true, false.
            initService(context, config, false, false);

            log("Sending data to the device...");

            GenericChannel lChannel = getChannel();

            S1Protocol lS1Protocol = getProtocol();

            IdentificationResult lIdentifiers = getIdentifiers();

            // The channel, protocol and identifiers are read after initService has run. A signing
            // failure arrives as SignSimlockException, which maps to SECS_SIMLOCK_SIGNING_FAILED
            // below.
            getUtils().signSimlock(lChannel, context, config,
                    lS1Protocol, lIdentifiers.getIMEI());

            log("...data sent successfully.");

            log("Finalizing service...");
            // Closes the S1 session directly with the base class's restart flag, rather than
            // calling finalizeService as the flashing services do.
            getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
            lServiceResult
                    = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            log("...successfully finalized.");

        } catch (ChannelException lChannelException) {

            // The catches are tried in order, so each specific type listed before Exception keeps
            // its own result type.
            lServiceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                    lChannelException);
        } catch (RemoteErrorException lRemoteErrorException) {

            lServiceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR,
                    lRemoteErrorException);
        } catch (ProtocolException lProtocolException) {

            lServiceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR,
                    lProtocolException);

        } catch (LocalIoException lLocalIoException) {

            lServiceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR,
                    lLocalIoException);

        } catch (ProtocolConstructionException lProtocolConstructionException) {

            lServiceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR,
                    lProtocolConstructionException);

        } catch (SignSimlockException lSimlockSigningException) {

            // This mapping appears only in this service, the only one here that signs the simlock.
            lServiceResult = new ServiceResult(
                    ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED,
                    lSimlockSigningException);

        } catch (Exception lServiceLogicException) {

            // Any exception not matched above, including runtime ones, becomes SERVICE_FAILED with
            // the cause attached.
            lServiceResult
            = new ServiceResult(ServiceResultType.SERVICE_FAILED, lServiceLogicException);
        }
        return lServiceResult;
    }
}
