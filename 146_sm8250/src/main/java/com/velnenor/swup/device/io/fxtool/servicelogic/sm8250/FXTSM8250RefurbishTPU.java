/*
 * Runs a refurbish that starts with a theft-protection reset. It initialises, stores RCA
 * diagnostics and resets factory reset protection using the identified IMEI. It then runs the
 * refurbish flash logic on a helper instance built from the same context. Shutdown is attempted in
 * the finally block, which decides the returned result.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SakeException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class FXTSM8250RefurbishTPU extends FXTSM8250ServiceLogic {

    FXTSM8250RefurbishTPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8250RefurbishTPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
            throws IOException, SAXException, ParserConfigurationException,
            ServiceMisconfiguredException, TamperSimlockException, SakeException {
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);
            // Diagnostics are stored before the protection reset and the flash.
            storeRCADiagnosticsFailSafe();
            log("Theft Protection Unlock ongoing...");
            // The protection reset must succeed before any flashing. If it throws, the refurbish
            // logic never runs.
            aUtils.resetFactoryResetProtection(aChannel, aProtocol,
                    aIdentificationResult.getIMEI());
            log("...device successfully unlocked.");
            // The helper shares this instance's protocol and utilities. Only its executeLogic is
            // called, so diagnostics storage and shutdown happen once, here, and not again inside
            // the helper.
            vResult = new FXTSM8250Refurbish(aProtocol, aUtils, pContext).executeLogic(pConfig);
        } finally {
            // Shutdown runs after success or failure. An exception from the reset or the flash
            // still propagates after this block.
            vResult = aUtils.tryShutdownAndGetResult(aChannel, aProtocol, vResult);
            setLoaderLogs(pConfig);
        }

        return vResult;
    }

}
