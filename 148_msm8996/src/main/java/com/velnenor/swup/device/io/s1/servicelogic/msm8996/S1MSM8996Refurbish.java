package com.velnenor.swup.device.io.s1.servicelogic.msm8996;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Executes a refurbish service logic for S1 MSM 8996 devices: flashes the whole software with the
 * mscdf and e-label, keeping only the simlock, carrier and non-secure adb reset files of the fsp
 * on the device.
 */
class S1MSM8996Refurbish extends S1MSM8996ServiceLogic {

    /**
     * Creates the service logic with a custom protocol.
     *
     * @param protocol Used for communication with the device and to receive some information needed
     *            by some invoked S1 TAs.
     * @param utils The utilities that will be used to perform most actions in the device.
     */
    S1MSM8996Refurbish(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Creates the service logic.
     */
    S1MSM8996Refurbish() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult runService(ExecutingContext executingContext,
        ExecutingServiceConfig executingServiceConfig) throws IOException, SAXException,
        ParserConfigurationException, ServiceMisconfiguredException, TamperSimlockException {

        // Both flags true, as for Cust: the root cause analysis data is stored before the flash.
        initService(executingContext, executingServiceConfig, true, true);

        log("Sending data to the device...");
        sendSoftware(executingServiceConfig, new String[0], new String[] {
            S1MSM8996Constants.UPDATE_XML_SIMLOCK,
            S1MSM8996Constants.UPDATE_XML_CARRIER,
            S1MSM8996Constants.UPDATE_XML_RESETNONSECUREADB
        });
        sendMSCDF(executingServiceConfig);
        sendELabel(executingServiceConfig);
        log("...data sent successfully.");

        finalizeService(executingServiceConfig);
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
