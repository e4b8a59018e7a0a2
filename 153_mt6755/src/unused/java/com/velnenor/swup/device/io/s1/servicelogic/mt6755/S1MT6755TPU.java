/*
 * Signs a remote lock on the device. The base init prepares the loader without diagnostics or a
 * flash-in-progress mark. The utils then sign using the channel, context, config, protocol, a
 * RED-color flag, the IMEI and the cached version response bytes. S1 is then closed with the
 * context's restart choice, and success is returned only when no exception cut the run short.
 */
package com.velnenor.swup.device.io.s1.servicelogic.mt6755;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * Service logic for MT6755 Signing Remote locks
 */
class S1MT6755TPU extends S1MT6755ServiceLogic {

    /**
     * Construct S1MT6755TPU class
     *
     * @param pProtocol
     * @param pServiceLogicUtils
     */
    S1MT6755TPU(S1Protocol pProtocol, S1MTKServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Construct S1MT6755TPU class
     */
    S1MT6755TPU() {
        super();
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext,
            ExecutingServiceConfig pServiceConfig)
                    throws IOException, SignRemoteLockException {
        initService(pContext, pServiceConfig, false /*setFlashInProgress*/,
                false /*sendDiagnostics*/);
        log("Sending data to the device...");
        // These getters return the values that initService just stored, so they must be read after
        // the init call.
        GenericChannel vChannel = getChannel();
        S1Protocol vS1Protocol = getProtocol();
        IdentificationResult vIdentificationResult = getIdentifiers();
        // A SignRemoteLockException from this call propagates out of runService, so S1 is not
        // closed and no result is returned in that case.
        getUtils().signRemoteLock(vChannel, pContext, pServiceConfig, vS1Protocol,
                vIdentificationResult.getColor() == Color.RED, vIdentificationResult.getIMEI(),
                vS1Protocol.getCachedVersionResponseBytes(vChannel));

        log("...data sent successfully.");
        log("Finalizing service...");
        // As in the type approval service, S1 is closed without the TA timestamp steps, since the
        // flash-in-progress flag was never set.
        getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
        ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        log("...successfully finalized.");
        return vResult;
    }
}
