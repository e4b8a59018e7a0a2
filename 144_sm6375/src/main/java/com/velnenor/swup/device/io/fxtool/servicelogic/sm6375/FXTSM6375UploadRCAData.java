package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.swup.rca.api.exceptions.RCAHttpRequestException;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Collects the RCA diagnostics of the device and sends them to the RCA server while the service
 * runs, then shuts the device down.
 */
public class FXTSM6375UploadRCAData extends FXTSM6375ServiceLogic {

    protected FXTSM6375UploadRCAData() {
    }

    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException, ServiceMisconfiguredException {
        // The RCA data is the whole service, so its upload is awaited and its failures are the
        // result of the service.
        setRCAOnline();
        return runStep(pContext, pConfig, () -> {
            try {
                switch (storeRCADiagnostics()) {
                    case SUCCESS:
                        return ServiceResult.SUCCESSFUL;
                    case NO_DATA:
                        return new ServiceResult(ServiceResultType.SUCCESSFUL_NO_RCA_DATA);
                    case NOT_ENABLED:
                    case NOT_APPLICABLE:
                        return ServiceResult.NOT_APPLICABLE;
                    default:
                        return new ServiceResult(ServiceResultType.BACKEND_COMMUNICATION_RCA_FAILED);
                }
            } catch (RCAHttpRequestException pEx) {
                return new ServiceResult(ServiceResultType.BACKEND_COMMUNICATION_RCA_SERVER_ERROR, pEx);
            } catch (JAXBException | GeneralSecurityException pEx) {
                return new ServiceResult(ServiceResultType.BACKEND_COMMUNICATION_RCA_FAILED, pEx);
            }
        });
    }
}
