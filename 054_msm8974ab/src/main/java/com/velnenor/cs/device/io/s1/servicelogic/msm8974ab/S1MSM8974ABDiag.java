/*
 * Runs the diag service: it initializes the S1 session, sends diag data through the inherited
 * sendDiag using the service config, closes the session and reports SUCCESSFUL. The first
 * exception in any step stops the sequence. A catch clause then maps it to a result type, so the
 * caller always gets a ServiceResult back for any Exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8974ab;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

/**
 * Package-private; reached through the factory that Activator registers for ServiceType.DIAG.
 */
class S1MSM8974ABDiag extends S1MSM8974ABServiceLogic {
    /**
     * Constructor Diag
     * 
     * @param pProtocol S1Protocol
     * @param pUtils Utils
     */
    S1MSM8974ABDiag(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }

    S1MSM8974ABDiag() {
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
        // S1MSM8974ABDiag Service execution:
        // Initialize and lock S1 channel.
        ServiceResult lSr;
        // A default only; every run either finishes the try or is caught, and both paths replace
        // it.
        lSr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {

            // Must succeed before sendDiag; a failure here means nothing is sent to the device.
            initialize(pContext, pConfig);

            // Send data to the device.
            log("Sending data to the device...");
            // Which diag data is sent is decided inside sendDiag from pConfig.
            sendDiag(pConfig);

            log("...data sent successfully.");

            // Finalize service.
            log("Finalizing service...");

            // Reached only if sendDiag did not throw.
            closeS1();

            // Built after closeS1, so a failure while closing yields an error result rather than
            // SUCCESSFUL.
            lSr = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");

        } catch (ChannelException ce) {
            lSr =
                    new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED,
                            ce);
        } catch (RemoteErrorException ree) {
            lSr =
                    new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, ree);
        } catch (ProtocolException ce) {
            // Catch clauses are matched in order; an exception fitting more than one type takes
            // the first matching clause.
            lSr = new ServiceResult(
                    ServiceResultType.PROTOCOL_ERROR, ce);
        } catch (LocalIoException e) {
            lSr = new ServiceResult(
                    ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            lSr =
                    new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // Anything not listed, runtime exceptions included, becomes SERVICE_FAILED.
            lSr = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return lSr;
    }

}
