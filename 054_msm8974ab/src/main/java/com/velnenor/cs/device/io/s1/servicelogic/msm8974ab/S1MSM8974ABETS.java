/*
 * Runs the embedded test software service: it initializes the session, marks a flash as in
 * progress, and sends the system partition image followed by app software. It then calls sendFSP
 * with an empty list, clears the flash flag and closes the session. Compared with customize, it
 * sends no boot image, crash logs, MSCDF or e-label data. It also closes with closeS1 instead of
 * finalize. Exceptions are mapped to failure results, so execute does not throw for any Exception.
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

import java.util.ArrayList;

/**
 * Package-private; reached through the factory that Activator registers for
 * ServiceType.EMBEDDED_TEST_SOFTWARE.
 */
class S1MSM8974ABETS extends S1MSM8974ABServiceLogic {
    /**
     * Constructor Embedded Test Software
     * 
     * @param pProtocol S1Protocol
     * @param pUtils Utils
     */
    S1MSM8974ABETS(S1Protocol pProtocol, S1ServiceLogicUtils pUtils) {
        super(pProtocol, pUtils);
    }

    S1MSM8974ABETS() {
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
        // Embedded Test Software Service execution:
        // Initialize and lock S1 channel.
        ServiceResult lSr;
        // A default only; the success path or a catch clause always replaces it.
        lSr = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Initialize and lock S1 channel.
            initialize(pContext, pConfig);

            // Raised before the first send and lowered again only on the success path, after all
            // data has gone out.
            setFlashInProgress(true);

            // Send data to the device.
            log("Sending data to the device...");

            // The returned name is the only entry passed to sendAppSw below.
            String lSystemPartitionImage = sendPartitionImage(pConfig);
            // Set before sendAppSw, in the same order the customize service uses.
            separateHeaderAndPayload(true);

            ArrayList<String> lFiles = new ArrayList<String>();
            lFiles.add(lSystemPartitionImage);
            // The list holds just the system partition name, because this service sends no boot
            // image.
            sendAppSw(pConfig, lFiles);

            // Passes an empty tag list and false as the third argument, and ignores the returned
            // presence flag, because the success result does not depend on it.
            sendFSP(pConfig, new ArrayList<String>(), false);

            log("...data sent successfully.");

            // Finalize service.
            log("Finalizing service...");

            // Reached only when every send succeeded; an exception skips this step.
            setFlashInProgress(false);

            // Closes the session with closeS1, not with the finalize step that customize uses.
            closeS1();

            // A plain success result, with no message and no FSP-dependent outcome.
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
            // Catch clauses are tried in order; the first whose type fits the exception sets the
            // result.
            lSr = new ServiceResult(
                    ServiceResultType.PROTOCOL_ERROR, ce);
        } catch (LocalIoException e) {
            lSr = new ServiceResult(
                    ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            lSr =
                    new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // Anything not listed above becomes SERVICE_FAILED with the exception attached.
            lSr = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return lSr;
    }

}
