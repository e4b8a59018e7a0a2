package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SakeException;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Implementation of the RefurbishTPU (Theft Protection Unlock) service
 */
public class FXTSM6375RefurbishTPU extends FXTSM6375ServiceLogic {

    FXTSM6375RefurbishTPU(FxToolProtocol pProtocol, FxToolServiceLogicUtils pServiceLogicUtils) {
        super(pProtocol, pServiceLogicUtils);
    }

    protected FXTSM6375RefurbishTPU() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, SAXException, ParserConfigurationException,
        ServiceMisconfiguredException, SakeException {

        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            this.initService(pContext);
            storeRCADiagnosticsFailSafe();
            this.log("Theft Protection Unlock ongoing...");
            // The protection reset must come before the refurbish steps, which reuse this
            // service's already-initialized context.
            aUtils.resetFactoryResetProtection(aChannel, aProtocol, aIdentificationResult.getIMEI());
            this.log("...device successfully unlocked.");

            // Reuse the Refurbish steps
            FXTSM6375Refurbish vRefurbish = new FXTSM6375Refurbish(this.aProtocol, this.aUtils, pContext);
            vResult = vRefurbish.executeLogic(pConfig);
        } finally {
            // Single shutdown point for both the unlock and the reused refurbish steps, even when
            // either throws.
            vResult = aUtils.tryShutdownAndGetResult(aChannel, aProtocol, vResult);
            setLoaderLogs(pConfig);
        }
        // Reached only when nothing was thrown.
        this.log("...successfully finalized.");
        return vResult;
    }

}
