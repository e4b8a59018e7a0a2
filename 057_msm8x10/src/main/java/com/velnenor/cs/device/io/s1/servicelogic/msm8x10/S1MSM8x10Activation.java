/*
 * Activation service logic: after initialize, it passes the channel, context, config, protocol and
 * the device IMEI to signSimlock, then shuts down and reports an ACTIVATION success. No partition,
 * boot or file data is sent.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma3.secs.SECSAuthorizationException;
import com.velnenor.cs.ma3.secs.SECSTicketServerException;

import java.io.IOException;

/**
 * ServiceLogic for activation.
 *
 */
class S1MSM8x10Activation extends S1MSM8x10ServiceLogic
{

  /**
   * Takes the protocol and utilities explicitly and hands them to the shared base class.
   */
  S1MSM8x10Activation(S1Protocol pProtocol,
                       S1ServiceLogicUtils pServiceLogicUtils)
  {
    super(pProtocol, pServiceLogicUtils);
  }

  /**
   * No-argument form, used when the base class supplies its own defaults.
   */
  S1MSM8x10Activation()
  {
    super();
  }

  /**
   * Any exception from signSimlock leaves the method before shutdown, and no result is built.
   */
  @Override
  public ServiceResult runService(ExecutingContext pContext,
                                  ExecutingServiceConfig pServiceConfig) 
                                      throws IOException, SignSimlockException, SECSAuthorizationException, SECSTicketServerException
  {
    // Runs first, with the same context and config, ahead of every device call below.
    initialize(pContext, pServiceConfig);

    log("Sending data to the device...");
    getUtils().signSimlock(getChannel(), pContext, pServiceConfig, getProtocol(),
                           getIdentifiers().getIMEI());
    log("...data sent successfully.");

    log("Finalizing service...");
    shutdown();
    // The result carries type ACTIVATION, a SUCCESSFUL status and a fixed message, with the last
    // three arguments left null.
    ServiceResult vResult = new ServiceResult(ServiceType.ACTIVATION, ServiceResultType.SUCCESSFUL, "Activation executed!", null, null, null);
    log("...successfully finalized.");

    return vResult;
  }
}
