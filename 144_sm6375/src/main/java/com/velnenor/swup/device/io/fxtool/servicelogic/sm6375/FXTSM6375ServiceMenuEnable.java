package com.velnenor.swup.device.io.fxtool.servicelogic.sm6375;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Service logic implementation for FXTTool protocol. This represents a Service using FXTTool
 * communication to enable service menu on device
 */
public class FXTSM6375ServiceMenuEnable extends FXTSM6375ServiceLogic {

    /**
     * Creates a new FXTTool service, using passed parameters.
     *
     * @param pProtocol
     *            The protocol implementation, used for communication with the device
     * @param pServiceLogicUtils
     *            The service logic utility implementation, used for things which are not covered by
     *            the protocol
     */
    FXTSM6375ServiceMenuEnable(FxToolProtocol pProtocol,
        FxToolServiceLogicUtils pServiceLogicUtils) {
        // Test-friendly constructor taking explicit dependencies.
        super(pProtocol, pServiceLogicUtils);
    }

    /**
     * Creates a new FXTTool service.
     */
    protected FXTSM6375ServiceMenuEnable() {
        super();
    }

    /**
     * Execute FXTTool service with given configuration parameters.<br>
     * setService to enable
     *
     * @param pContext
     *            The execution context
     * @param pConfig
     *            The service configuration
     * @return The service result
     * @throws IOException
     *             If failure occurs to read/write from USB
     */
    @Override
    public ServiceResult runService(ExecutingContext pContext, ExecutingServiceConfig pConfig)
        throws IOException {

        // Stays NOT_APPLICABLE if initService or enableServiceMenu throws.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(pContext);
            log("Sending data to the device...");

            // This is the only device operation; flash-in-progress and timestamp are not touched
            // here.
            enableServiceMenu();

            log("...data sent successfully.");

            // Finalize
            log("Finalizing service. Please allow up to "
                + "10 minutes for this step...");

            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } finally {
            // Shuts down and collects loader logs on both success and failure paths.
            vResult =
                getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(),
                    vResult);
            setLoaderLogs(pConfig);
        }
        // Logged only when no exception escaped the try block.
        log("...successfully finalized.");
        return vResult;
    }
}
