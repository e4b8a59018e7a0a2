package com.velnenor.cs.device.io.s1.servicelogic.msm8994;

import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.generic.servicelogic.TamperSimlockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.exception.ServiceMisconfiguredException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Theft Protection Unlock: signs the remote lock on the device and then runs the same flash
 * sequence as Refurbish.
 */
class S1MSM8994RefurbishTPU extends S1MSM8994ServiceLogic {

   S1MSM8994RefurbishTPU(final S1Protocol protocol,
                         final S1ServiceLogicUtils utils) {
      super(protocol, utils);
   }

   S1MSM8994RefurbishTPU() {
      super();
   }

   @Override
   public ServiceResult runService(ExecutingContext context,
                                   ExecutingServiceConfig serviceConfig)
         throws IOException,
                SAXException,
                ParserConfigurationException,
                TamperSimlockException,
                ServiceMisconfiguredException,
                SignRemoteLockException {
      //Starting the initialization phase...
      initService(context, serviceConfig, false, true);

      log("Theft Protection Unlock ongoing...");
      // RED identification colour is passed as a flag, and the cached version response is reused
      // instead of querying the device again. Must follow initService because it needs the channel
      // and identification set there.
      aUtils.signRemoteLock(aChannel,
                            context,
                            serviceConfig,
                            aProtocol,
                            aIdentificationResult.getColor() == Color.RED,
                            aIdentificationResult.getIMEI(),
                            aProtocol.getCachedVersionResponseBytes(aChannel));
      log("...device successfully unlocked.");

      // A separate Refurbish instance built from this context skips a second initService, so the
      // loader is not sent again.
      S1MSM8994Refurbish vServiceLogic = new S1MSM8994Refurbish(aProtocol, aUtils, context);

      return vServiceLogic.executeLogic(serviceConfig);
   }
}
