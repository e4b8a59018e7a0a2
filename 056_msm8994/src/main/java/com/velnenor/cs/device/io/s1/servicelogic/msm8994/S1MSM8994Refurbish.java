package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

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
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/*
 * This class will implement the service logic for the Refurbish service for MSM8994
 */
class S1MSM8994Refurbish extends S1MSM8994ServiceLogic {

   S1MSM8994Refurbish(final S1Protocol protocol,
                      final S1ServiceLogicUtils utils) {
      super(protocol, utils);
   }
   
   S1MSM8994Refurbish() {
      super();
   }
   
   /**
    * Builds an instance that can run executeLogic directly without initService, by taking channel
    * and identification from an already initialised context. Used when another service has loaded
    * and configured the loader itself.
    */
   S1MSM8994Refurbish(final S1Protocol protocol,
                      final S1ServiceLogicUtils utils,
                      ExecutingContext context) {
      super(protocol, utils);
      aContext = context;
      aChannel = aContext.getChannel();
      aIdentificationResult = aContext.getIdentficationResult();
   }
   
   @Override
   public ServiceResult runService(ExecutingContext context,
                                   ExecutingServiceConfig serviceConfig)
         throws
            IOException,
            SAXException,
            ParserConfigurationException,
            TamperSimlockException,
            ServiceMisconfiguredException {
      // Init service
      
      initService(context, serviceConfig, false, true);
      
      return executeLogic(serviceConfig);
   }
   
   protected ServiceResult executeLogic(final ExecutingServiceConfig serviceConfig)
         throws
            IOException,
            SAXException,
            ParserConfigurationException,
            ServiceMisconfiguredException,
            TamperSimlockException {

      // Flag the flash as in progress, then send the partition image
      log("Sending data to the device...");
      // Refurbish passes false to initService for the flash flag, so it is set here instead. Every
      // entry into executeLogic, including from the TPU service, marks the flash in progress
      // before the first image is sent.
      aUtils.setFlashInProgress(aChannel, aProtocol, true);

      String vPartitionImageFileName = sendPartitionImage(serviceConfig);

      // The partition image and boot delivery are sent on their own first, and their file names
      // are returned so that the APP_SW zip below can skip them rather than send them twice.
      String vBootDeliveryFileName = updateBoot(serviceConfig);

      // Let the protocol send header and payload separately
      separateHeaderAndPayload(true);

      // Send the APP_SW
      List<String> vExcludeFilesAppSw = new ArrayList<String>();
      vExcludeFilesAppSw.add(vPartitionImageFileName);
      vExcludeFilesAppSw.add(vBootDeliveryFileName);

      sendAppSw(serviceConfig, vExcludeFilesAppSw);

      // Send the FSP
      List<String> vExcludeFilesFSP = new ArrayList<String>();
      List<String> vExcludeTags = new ArrayList<String>();
      vExcludeTags.add("SIMLOCK");
      vExcludeTags.add("CARRIER");
      vExcludeTags.add("RESETNVRAM");
      vExcludeTags.add("RESETNONSECUREADB");

      // CELL_NETWORK_RADIO_OFF files are excluded unless the context asks for the radio to be
      // disabled, in which case they are sent with the rest of the FSP.
      if (!this.aContext.disableCellNetworkRadio()) {
         vExcludeTags.add("CELL_NETWORK_RADIO_OFF");
      }

      // Each tag is mapped to the FSP file names carrying it, so SIMLOCK, CARRIER and reset files
      // are left out of the refurbish flash.
      vExcludeFilesFSP.addAll(aUtils.getTagValues(serviceConfig,
       	serviceConfig.getAttribute(ServiceFile.class, "cFSP"),
            vExcludeTags.toArray(new String[0])));

      // checkActivation is false, so no SIM lock activation check or tamper step runs here.
      sendFSP(serviceConfig, vExcludeFilesFSP, false);

      sendMSCDF(serviceConfig);
      
      sendELabel(serviceConfig);
      log("...data sent successfully.");
      
      // Clears the startup reason and closes S1; the device restarts only if the context requested
      // it.
      finalizeService(serviceConfig, true, true);
      
      return new ServiceResult(ServiceResultType.SUCCESSFUL);
   }
}
