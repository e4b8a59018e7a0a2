/*
 * Customize flow: it marks a flash in progress and sends the partition image and boot delivery. It
 * then sends the application software with those two files excluded, the FSP with no exclusions,
 * the MS CDF and the e-label. It finalizes with true and returns the customize result built from
 * the FSP step's activation flag.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * ServiceLogic for Cust.
 *
 */
class S1MSM8x10Cust extends S1MSM8x10ServiceLogic
{

  S1MSM8x10Cust(S1Protocol pProtocol, S1ServiceLogicUtils pServiceLogicUtils)
  {
    super(pProtocol, pServiceLogicUtils);
  }

  S1MSM8x10Cust()
  {
    super();
  }

  @Override
  public ServiceResult runService(ExecutingContext pContext,
      ExecutingServiceConfig pConfig)
      throws IOException, SAXException, ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException
  {
    initialize(pContext, pConfig);
    // Set before any data goes to the device, and is not cleared in this method.
    setFlashInProgress(true);

    log("Sending data to the device...");
    String vPartitionImageFileName = sendPartitionImage(pConfig);
    String vBootDeliveryFileName = updateBoot(pConfig);

    // Header/payload separation is switched on before the application software is sent.
    separateHeaderAndPayload(true);
    ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
    // The two names returned by the steps above are passed as exclusions to sendAppSw.
    vExcludeFilesAppSw.add(vPartitionImageFileName);
    vExcludeFilesAppSw.add(vBootDeliveryFileName);
    sendAppSw(pConfig, vExcludeFilesAppSw);

    ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
    // Unlike refurbish and the update flows, no SIMLOCK tag values are excluded and the flag is
    // true; the boolean returned decides activationRequired in the result.
    boolean vActivationRequired = sendFSP(pConfig, vExcludeFilesFSP, true);
    sendMSCDF(pConfig);
    sendELabel(pConfig);
    log("...data sent successfully.");

    finalizeService(pConfig, true);

    // activationRequired comes from sendFSP, and the second argument is fixed at false.
    return getUtils().getCustomizeResult(vActivationRequired, false);
  }
}
