/*
 * Memory-stick content load: after initialize, only the MS CDF is sent, then shutdown runs and a
 * bare SUCCESSFUL result is returned. Unlike the flashing flows, it sets no flash-in-progress flag
 * and calls no finalizeService.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;

import java.io.IOException;

/**
 * ServiceLogic for MSCL.
 *
 */
class S1MSM8x10MSCL extends S1MSM8x10ServiceLogic
{

  S1MSM8x10MSCL(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
  {
    super(pProtocol, pServiceLogicUtils);
  }

  S1MSM8x10MSCL()
  {
    super();
  }

  @Override
  public ServiceResult runService(ExecutingContext pContext,
      ExecutingServiceConfig pConfig) throws IOException
  {
    // Runs before the send so the device session is set up with this context and config.
    initialize(pContext, pConfig);

    log("Sending data to the device...");
    // The only data step in this flow; an IOException here skips shutdown and propagates.
    sendMSCDF(pConfig);
    log("...data sent successfully.");

    log("Finalizing service...");
    // shutdown is used here instead of finalizeService, so none of the finalization the flashing
    // flows request happens.
    shutdown();
    ServiceResult vResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
    log("...successfully finalized.");

    return vResult;
  }
}
