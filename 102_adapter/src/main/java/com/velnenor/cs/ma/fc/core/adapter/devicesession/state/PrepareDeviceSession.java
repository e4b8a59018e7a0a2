/*
 * First state of a device session. It records the run with a legacy stats handler when one exists,
 * performs a handshake over the USB device's channel, and hands the resulting identification
 * runner to the identification configuration. It moves to IDENTIFICATION_EXECUTION on success, or
 * to FINISHED on shutdown or when the handshake fails.
 */
package com.velnenor.cs.ma.fc.core.adapter.devicesession.state;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.ConnectionInfo;
import com.velnenor.cs.device.io.generic.connection.ServiceableUnitHandshaker;
import com.velnenor.cs.device.io.generic.connection.device.USBDevice;
import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.ma3.serviceclient.core.device.session.CollectedDeviceUnitSessionTracking;
import com.velnenor.cs.ma3.serviceclient.core.device.session.StateId;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreErrorCodes;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.DeviceSessionHandler;

import java.io.IOException;

class PrepareDeviceSession extends DeviceUnitState
{

  private static final LoggerInterface aLogger = LoggingHandler.createLogger();

  private final USBDevice aServiceableUnit;
  private IdentificationConfiguration aIdConfig;
  private final DeviceSessionHandler aLegacyStatsHndlr;


  PrepareDeviceSession(USBDevice pDevice, ConnectionInfo pConnectionInfo,
      IdentificationConfiguration pIDConfig, DeviceSessionHandler pLegacyStatsHndlr)
  {
    aServiceableUnit = pDevice;
    aLegacyStatsHndlr = pLegacyStatsHndlr;
    aIdConfig = pIDConfig;

  }


  /**
   * Registration with the stats handler happens before the shutdown check, so shut-down runs are
   * registered too; a shutdown ends with result -28 before initExecution is called.
   */
  @Override
  StateId execute(boolean pShutdown, CollectedDeviceUnitSessionTracking pTrackingCollector)
  {

    if( aLegacyStatsHndlr != null ) {
      aLegacyStatsHndlr.addCurrentExecution(pTrackingCollector);
    }
    if( pShutdown ) {
      pTrackingCollector.setResult(-28);
      return StateId.FINISHED;
    }

    pTrackingCollector.initExecution();
    try {
      aLogger.debug("Will handshake with:" + aServiceableUnit);
      ServiceableUnitHandshaker vHandshaker = new ServiceableUnitHandshaker(aServiceableUnit.getChannel());
      DeviceHandshakeResult vDeviceHandshakeResult = vHandshaker.doDeviceHandshake();
      // The runner may be null. In that case no protocol is recorded, but configureIdentification
      // still receives the null runner.
      IdentificationRunner vIdRunner = vDeviceHandshakeResult.getIdentificationRunner();
      if( vIdRunner != null ) {
        pTrackingCollector.setProtocol(vIdRunner.getProtocolName());
      }
      aIdConfig.configureIdentification(vIdRunner);

    } catch( IOException pEx ) {
      aLogger.error(CoreErrorCodes.EC_A3_03D, "Handshake failed: " + pEx.getMessage(), pEx);
      pTrackingCollector.setResult(-36);
      return StateId.FINISHED;
    }

    return StateId.IDENTIFICATION_EXECUTION;

  }

}
