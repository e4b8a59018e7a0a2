/*
 * Runs the activation service on an SDM845 device over the FX-tool channel by signing the simlock
 * with the device's IMEI and its system info bytes. Each failure type is turned into a matching
 * ServiceResult type instead of being thrown, and the channel is shut down in a finally block
 * whatever the outcome. A failed shutdown only overrides a successful result, and the loader logs
 * are recorded last.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.io.IOException;

class FXTSDM845Activation extends FXTSDM845ServiceLogic {

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  FXTSDM845Activation(FxToolProtocol aProtocol, FxToolServiceLogicUtils aUtils) {
    super(aProtocol, aUtils);
  }

  FXTSDM845Activation() {
    super();
  }

  public ServiceResult execute(ExecutingContext aExecutingContext,
                               ExecutingServiceConfig aExecutingServiceConfig) {
    ServiceResult aResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
    try {
      initService(aExecutingContext, aExecutingServiceConfig, false, false);
      log("Sending data to the device...");
      FxToolChannel aChannel = getChannel().getSubChannel(FxToolChannel.class);
      FxToolProtocol aProtocol = getProtocol();
      FxToolServiceLogicUtils aUtils = getUtils();
      IdentificationResult aIdentRes = getIdentifiers();
      // The IMEI and the system info bytes read from the device are passed to the simlock signing;
      // a failure there, the SECS ones included, maps to the signing result type.
      aUtils.signSimlock(aChannel, aExecutingContext, aExecutingServiceConfig, aProtocol,aIdentRes.getIMEI(),
              aProtocol.getSystemInfoBytes(aChannel));
      log("...data sent successfully.");
      log("Finalizing service. Please allow up to 10 minutes for this step...");
      // Success is set before the finally block runs, so a later shutdown failure can still
      // replace it.
      aResult = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
      log("...successfully finalized.");
    } catch (ChannelException ce) {
      aResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ce);
    } catch (RemoteErrorException re) {
      aResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, re);
    } catch (ProtocolException pe) {
      aResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pe);
    } catch (LocalIoException lie) {
      aResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, lie);
    } catch (ProtocolConstructionException pce) {
      aResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pce);
    } catch (SignSimlockException sse) {
      // Simlock signing failures get a result type of their own rather than the generic
      // SERVICE_FAILED.
      aResult = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, sse);
    } catch (Exception ex) {
      aResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
    } finally {
      // Shutdown runs on the success path and on every caught failure, so the channel is closed
      // even after an error.
      try {
        getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class),
            getProtocol());
      } catch (IOException ioe) {
        aLogger.error("Failed to shutdown after running service", ioe);
        // Only a successful result is downgraded; for example, a PROTOCOL_ERROR followed by a
        // failed shutdown stays PROTOCOL_ERROR, so the first cause is the one reported.
        if (ServiceResultType.SUCCESSFUL == aResult.getType()) {
          aResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, ioe);
        }
      }
    }
    // Reached once the finally block completes, so the loader logs are stored for both successful
    // and failed runs.
    setLoaderLogs(aExecutingServiceConfig);
    return aResult;
  }

}
