/*
 * Runs the aged battery reset service on an SDM845 device. After initialization it sends the
 * reset, shuts down the FX-tool channel and reports success, mapping each exception type to a
 * ServiceResult type instead of throwing it. Unlike the activation logic there is no finally
 * block, so shutdown is attempted only after sending has succeeded.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm845;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

class FXTSDM845AgedBatteryReset extends FXTSDM845ServiceLogic {

  FXTSDM845AgedBatteryReset(FxToolProtocol aProtocol, FxToolServiceLogicUtils aUtils) {
    super(aProtocol, aUtils);
  }

  FXTSDM845AgedBatteryReset() {
    super();
  }

  public ServiceResult execute(ExecutingContext aExecutingContext,
                               ExecutingServiceConfig aExecutingServiceConfig) {
    ServiceResult aResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
    try {
      initService(aExecutingContext, aExecutingServiceConfig, false, false);
      log("Sending data to the device...");
      sendAgedBatteryReset(aExecutingServiceConfig);
      log("...data sent successfully.");
      log("Finalizing service. Please allow up to 10 minutes for this step...");
      // Shutdown sits inside the try, so an exception it throws goes through the catch chain below
      // and the result never becomes SUCCESSFUL.
      getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class),
          getProtocol());
      aResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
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
    } catch (Exception ex) {
      aResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
    }
    // Runs after the result has been chosen, on both the success path and the failure paths.
    setLoaderLogs(aExecutingServiceConfig);
    return aResult;
  }

}
