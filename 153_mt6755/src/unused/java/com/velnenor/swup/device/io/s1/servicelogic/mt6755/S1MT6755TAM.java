/*
 * Runs the type approval mode service: the base init prepares the loader without diagnostics or a
 * flash-in-progress mark, both type approval files are sent, S1 is closed and a successful result
 * is returned.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Service logic for MT6755 Type Approval Mode
 */
public class S1MT6755TAM extends S1MT6755ServiceLogic {

    /**
     * Construct S1MT6755TAM class
     *
     * @param pProtocol
     * @param pServiceLogicUtils
     */
    S1MT6755TAM(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Construct S1MT6755TAM class
     */
    S1MT6755TAM() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
            ExecutingServiceConfig pServiceConfig)
            throws IOException {
        // Both flags are false, so the in-progress flag is never set and the timestamp and flag
        // steps of finalizeService are not needed.
        initService(pContext, pServiceConfig, false/*setFlashInProgress*/,
                false /*sendDiagnostics*/);
        log("Sending data to the device...");
        sendTypeApprovalMode(pServiceConfig);
        log("...data sent successfully.");
        log("Finalizing service...");
        // Closes S1 directly rather than through finalizeService; an IOException here or earlier
        // ends the run before any success result is built.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }
}
