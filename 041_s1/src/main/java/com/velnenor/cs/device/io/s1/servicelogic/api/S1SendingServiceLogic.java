package com.velnenor.cs.device.io.s1.servicelogic.api;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * An S1 service logic base whose services can send one kind of data without flashing (QxDM, type
 * approval mode, MS CDF, theft protection unlock): the loader is prepared without the
 * flash-in-progress flag and without diagnostics, the data is sent and the S1 session is closed.
 */
public interface S1SendingServiceLogic
{
    /**
     * Sends one kind of data to the device.
     */
    interface SendingStep
    {
        /**
         * Sends the data.
         *
         * @param pConfig the {@link ExecutingServiceConfig}
         * @throws IOException on failed communication
         * @throws SignRemoteLockException if the remote lock cannot be signed
         */
        void send(ExecutingServiceConfig pConfig) throws IOException, SignRemoteLockException;
    }

    /**
     * Stores the context and config and prepares the loader.
     *
     * @param pContext the {@link ExecutingContext}
     * @param pConfig the {@link ExecutingServiceConfig}
     * @param pSetFlashInProgress true to flag the device as being flashed
     * @param pSendDiagnostics true to store the RCA diagnostics of the device
     * @throws IOException on failed communication
     */
    void initService(ExecutingContext pContext, ExecutingServiceConfig pConfig, boolean pSetFlashInProgress,
            boolean pSendDiagnostics) throws IOException;

    /**
     * Closes the S1 session, restarting the device if that was requested.
     *
     * @throws IOException on failed communication
     */
    void closeS1() throws IOException;

    /**
     * Runs a service that only sends the data of the given step. The S1 session is closed only
     * when the step succeeded.
     *
     * @param pContext the {@link ExecutingContext}
     * @param pConfig the {@link ExecutingServiceConfig}
     * @param pStep the step sending the data
     * @return the successful result
     * @throws IOException on failed communication
     * @throws SignRemoteLockException if the remote lock cannot be signed
     */
    default ServiceResult runSendingService(ExecutingContext pContext, ExecutingServiceConfig pConfig,
            SendingStep pStep) throws IOException, SignRemoteLockException
    {
        initService(pContext, pConfig, false, false);

        pContext.log("Sending data to the device...");
        pStep.send(pConfig);
        pContext.log("...data sent successfully.");

        pContext.log("Finalizing service...");
        closeS1();
        pContext.log("...successfully finalized.");
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
