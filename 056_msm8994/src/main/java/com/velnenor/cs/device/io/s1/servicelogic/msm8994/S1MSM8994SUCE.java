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

/**
 * Same as SU except NOERASE files are not excluded, so APP_SW and FSP contents tagged NOERASE are
 * sent.
 */
class S1MSM8994SUCE extends S1MSM8994ServiceLogic {
   
   S1MSM8994SUCE(final S1Protocol protocol,
                 final S1ServiceLogicUtils utils) {
      super(protocol, utils);
   }
   
   S1MSM8994SUCE() {
      super();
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

      //Starting the initialization phase...
      initService(context, serviceConfig, true, false);

      log("Sending data to the device...");

      String vPartitionImageFileName = sendPartitionImage(serviceConfig);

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

      // The exclusion set matches SU minus NOERASE, so NOERASE-tagged FSP files are flashed.
      vExcludeFilesFSP.addAll(getUtils().getTagValues(serviceConfig,
            serviceConfig.getAttribute(ServiceFile.class, "cFSP"),
            new String[]{"SIMLOCK", "B2B", "CARRIER",
            "RESETNVRAM", "RESETNONSECUREADB", "CELL_NETWORK_RADIO_OFF"}));
      
      sendFSP(serviceConfig, vExcludeFilesFSP, false);

      sendELabel(serviceConfig);
      log("...data sent successfully.");

      finalizeService(serviceConfig, false, true);

      return new ServiceResult(ServiceResultType.SUCCESSFUL);
   }
}
