/*
 * Sends an aged battery reset to an SM8250 device. The service is initialised, the reset is sent
 * with the given config, and the result is marked SUCCESSFUL. The finally block then runs the
 * shutdown, which may replace the result, and stores the loader logs whether or not sending
 * failed.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8250;

import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * Service logic that sends an aged battery reset to the device.
 */
class FXTSM8250AgedBatteryReset extends FXTSM8250ServiceLogic
{
    /**
     * Default constructor.
     *
     * @param pProtocol to use in service
     * @param pServiceLogicUtils utilities to use in service
     */
    FXTSM8250AgedBatteryReset(final FxToolProtocol pProtocol, final FxToolServiceLogicUtils pServiceLogicUtils)
    {
        super(pProtocol, pServiceLogicUtils);
    }

    FXTSM8250AgedBatteryReset()
    {
        super();
    }

    @Override
    public ServiceResult runService(final ExecutingContext pContext, final ExecutingServiceConfig pConfig)
        throws IOException
    {
        // The initial NOT_APPLICABLE result is what tryShutdownAndGetResult receives if an
        // exception stops the try block early.
        ServiceResult vResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try
        {
            initService(pContext);

            log("Sending data to the device...");
            // The config is passed through so the reset data comes from the service configuration.
            sendAgedBatteryReset(pConfig);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        finally
        {
            // Shutdown and log storage run even when sending throws; the exception still
            // propagates afterwards.
            vResult = getUtils().tryShutdownAndGetResult(getChannel(), getProtocol(), vResult);
            setLoaderLogs(pConfig);
        }

        log("...successfully finalized.");
        return vResult;
    }
}
