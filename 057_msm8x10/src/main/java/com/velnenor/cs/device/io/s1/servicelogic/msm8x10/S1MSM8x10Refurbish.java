/*
 * Refurbish flow: it marks a flash in progress and sends the partition image and boot delivery. It
 * sends the application software excluding those two files, then the FSP excluding every file
 * named under the SIMLOCK tag of the FSP service file, then the MS CDF and the e-label. It
 * finalizes with true and returns a plain SUCCESSFUL result.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x10;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * ServiceLogic for refurbish.
 *
 */
class S1MSM8x10Refurbish extends S1MSM8x10ServiceLogic
{
  S1MSM8x10Refurbish(S1Protocol pProtocol,
      S1ServiceLogicUtils pServiceLogicUtils)
  {
    super(pProtocol, pServiceLogicUtils);
  }

  S1MSM8x10Refurbish()
  {
    super();
  }

  @Override
  public ServiceResult runService(ExecutingContext pContext,
      ExecutingServiceConfig pConfig)
      throws IOException, SAXException, ParserConfigurationException, TamperSimlockException, ServiceMisconfiguredException
  {
    initialize(pContext, pConfig);
    setFlashInProgress(true);

    log("Sending data to the device...");
    String vPartitionImageFileName = sendPartitionImage(pConfig);
    String vBootDeliveryFileName = updateBoot(pConfig);
    // Header/payload separation is enabled before the application software, as in the other
    // flashing flows.
    separateHeaderAndPayload(true);
    ArrayList<String> vExcludeFilesAppSw = new ArrayList<String>();
    vExcludeFilesAppSw.add(vPartitionImageFileName);
    // Only the two names returned above are excluded from the application software; no tag values
    // are added here.
    vExcludeFilesAppSw.add(vBootDeliveryFileName);
    sendAppSw(pConfig, vExcludeFilesAppSw);
    ArrayList<String> vExcludeFilesFSP = new ArrayList<String>();
    // The FSP ServiceFile is read from the config under the cFSP key so its SIMLOCK tag values can
    // be collected.
    ServiceFile vServiceFile = pConfig.getAttribute(ServiceFile.class, S1MSM8x10Constants.FSP);
    // For example, if the SIMLOCK tag lists two file names, both go into the exclude list and
    // sendFSP is given those two.
    vExcludeFilesFSP.addAll(getUtils().getTagValues(pConfig, vServiceFile, S1MSM8x10Constants.UPDATE_XML_SIMLOCK));
    // The false flag differs from customize, and its return value is not used.
    sendFSP(pConfig, vExcludeFilesFSP, false);
    sendMSCDF(pConfig);
    sendELabel(pConfig);
    log("...data sent successfully.");

    // The true argument matches customize, while the update flows pass false.
    finalizeService(pConfig, true);
    return new ServiceResult(ServiceResultType.SUCCESSFUL);
  }

}
