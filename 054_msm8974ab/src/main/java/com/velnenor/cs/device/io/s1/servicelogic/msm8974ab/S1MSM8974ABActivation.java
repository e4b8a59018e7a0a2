/*
 * Runs the activation service: it initializes the S1 session, has the shared utilities sign
 * simlock data for the device's IMEI, closes the session and reports a ServiceResult. The
 * inherited initialize, getChannel, getProtocol, getIdentifiers and closeS1 carry the session
 * state between these steps. Each expected exception type becomes its own result type, so callers
 * get a result instead of an exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974ab;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

/**
 * Package-private; reached through the factory that Activator registers for
 * ServiceType.ACTIVATION.
 */
class S1MSM8974ABActivation extends S1MSM8974ABServiceLogic {

    /**
     * Constructor Activation
     * 
     * @param pProtocol S1Protocol
     * @param pUtils Utils
     */
    S1MSM8974ABActivation(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }


    S1MSM8974ABActivation() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velnenor.cs.device.io.generic.servicelogic.ServiceLogic#execute(com
     * .sonymobile.cs.device.io.generic.servicelogic.ExecutingContext,
     * com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig)
     */
    @Override
    public ServiceResult execute(ExecutingContext pContext, ExecutingServiceConfig pConfig) {
        // S1MSM8974ABActivation Service execution:
        // Initialize and lock S1 channel.
        ServiceResult lSr;
        // A default only: the try either completes and sets SUCCESSFUL, or a catch clause replaces
        // it, so NOT_APPLICABLE is not returned from a normal run.
        lSr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Runs before any channel, protocol or identifier access; if it throws, nothing is
            // sent and a catch clause sets the result.
            initialize(pContext, pConfig);

            // Send data to the device.
            log("Sending data to the device...");


            // Signs simlock data for the IMEI taken from the session's identifiers; a signing
            // failure arrives as SignSimlockException and is mapped below.
            getUtils().signSimlock(getChannel(), pContext, pConfig, getProtocol(),
                    getIdentifiers().getIMEI());


            log("...data sent successfully.");

            // Finalize service.
            log("Finalizing service...");

            // Reached only when signing did not throw; the session is closed before the success
            // result is built.
            closeS1();

            // The success result carries a fixed message and a null third argument.
            lSr =
                    new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            log("...successfully finalized.");
        } catch (ChannelException ce) {
            lSr =
                    new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                            ce);
        } catch (RemoteErrorException ree) {
            lSr =
                    new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, ree);
        } catch (ProtocolException ce) {
            // Catch clauses are tried in order, so an exception that matches several types lands
            // in the first one; the final Exception clause takes anything not listed.
            lSr = new ServiceResult(
                    ServiceResultType.PROTOCOL_ERROR, ce);
        } catch (LocalIoException e) {
            lSr = new ServiceResult(
                    ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            lSr =
                    new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (SignSimlockException e) {
            // Only this service maps SignSimlockException, to SECS_SIMLOCK_SIGNING_FAILED; other
            // services have no such clause.
            lSr =
                    new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, e);
        } catch (Exception e) {
            // Any remaining Exception, runtime ones included, becomes SERVICE_FAILED with the
            // exception attached.
            lSr = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return lSr;
    }


}
