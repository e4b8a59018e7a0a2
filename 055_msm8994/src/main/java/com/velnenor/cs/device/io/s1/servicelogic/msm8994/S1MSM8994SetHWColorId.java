package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Service logic for SET_HW_COLOR_ID: sends the file of the colour the user selects and closes the
 * S1 session.
 */
class S1MSM8994SetHWColorId extends S1MSM8994ServiceLogic {

    S1MSM8994SetHWColorId(S1Protocol s1Protocol, S1ServiceLogicUtils utils) {
        // For testing purpose
        super(s1Protocol, utils);
    }

    S1MSM8994SetHWColorId() {
        // Empty constructor. Just created to load.
    }

    @Override
    public ServiceResult runService(ExecutingContext context, ExecutingServiceConfig config)
            throws IOException, SAXException, ParserConfigurationException {
        initService(context, config, false, false);

        log("Sending data to the device...");
        // A cancelled colour selection ends the service without closing the S1 session.
        if (!sendMultiSelectFile(context, config)) {
            return new ServiceResult(ServiceResultType.USER_CANCELED);
        }
        log("...data sent successfully.");

        log("Finalizing service...");
        closeS1();
        log("...successfully finalized.");
        return new ServiceResult(ServiceResultType.SUCCESSFUL);
    }
}
