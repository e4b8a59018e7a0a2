package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignRemoteLockException;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * Service Logic class for TPU. Signs the remote lock of the phone.
 */
class S1MT6752TPU extends S1MT6752ServiceLogic {

  /**
   * Create an instance of the TPU Service Logic. This creates the protocol and utilities classes.
   */
  S1MT6752TPU() {
    super();
  }

  /**
   * Constructor that takes the protocol and utilities classes to use.
   * 
   * @param protocol
   *          the protocol object to use.
   * @param utils
   *          the utility class to use.
   */
  S1MT6752TPU(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
    super(protocol, utils);
  }

  /**
   * This is the entry point for the service logic of TPU.
   * 
   * @param context
   *          the context for the service logic.
   * @param config
   *          the parameters for the service logic.
   * @return status of service
   */
  @Override
  public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {
    ServiceResult returnVal = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
    try {
      // Passing false means no flash-in-progress mark is set, which is why this service ends with
      // closeS1 alone instead of finalizeService.
      initService(context, config, false);
      log("Sending data to the device...");
      GenericChannel channel = getChannel();
      S1Protocol protocol = getProtocol();
      IdentificationResult idRes = getIdentifiers();

      try {
        // RED devices are flagged to the signing step, which also receives the IMEI and the raw
        // cached version response bytes.
        this.getUtils().signRemoteLock(channel, context, config, protocol,
            idRes.getColor() == Color.RED, idRes.getIMEI(), protocol.getCachedVersionResponseBytes(channel));
      } catch (SignRemoteLockException rlExc) {
        // A signing failure returns at once without closeS1, so the S1 session is left open on
        // this path.
        return new ServiceResult(ServiceResultType.SECS_REMOTE_LOCK_SIGNING_FAILED, rlExc);
      }

      log("...data sent successfully.");
      log("Finalizing service...");
      // Only the S1 session is closed; the TA steps, timestamp and flash mark in finalizeService
      // are skipped.
      this.getUtils().closeS1(getChannel(), getProtocol(), isRestartRequested());
      returnVal = new ServiceResult(ServiceResultType.SUCCESSFUL);
      log("...successfully finalized.");
    } catch (ChannelException e) {
      returnVal = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
    } catch (RemoteErrorException e) {
      returnVal = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
    } catch (ProtocolException e) {
      returnVal = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
    } catch (LocalIoException e) {
      returnVal = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
    } catch (ProtocolConstructionException e) {
      returnVal = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
    } catch (Exception e) {
      returnVal = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
    }
    return returnVal;
  }
}
