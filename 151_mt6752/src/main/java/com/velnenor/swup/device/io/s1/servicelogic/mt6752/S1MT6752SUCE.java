package com.velnenor.swup.device.io.s1.servicelogic.mt6752;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1MTKServiceLogicUtils;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Service Logic class for SUCE. Sends the application software, FSP and E_LABEL files to the phone.
 */
class S1MT6752SUCE extends S1MT6752ServiceLogic {

  /**
   * Create an instance of the SUCE Service Logic. This creates the protocol and utilities classes.
   */
  S1MT6752SUCE() {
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
  S1MT6752SUCE(S1Protocol protocol, S1MTKServiceLogicUtils utils) {
    super(protocol, utils);
  }

  /**
   * This is the entry point for the service logic of SUCE.
   * 
   * @param context
   *          the context for the service logic.
   * @param config
   *          the parameters for the service logic.
   * @return status of service
   */
  @Override
  public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {
    // The result stays NOT_APPLICABLE only if no step assigns another one; every path below
    // replaces it, so a caller never sees it from this method.
    ServiceResult returnVal = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
    try {
      // Passing true marks a flash in progress on the device; finalizeService clears that mark, so
      // a failure before it leaves the mark set.
      initService(context, config, true);
      log("Sending data to the device...");
      String cAppSWImagePartition = sendPartitionImage(config);
      String cAppSWBootDelivery = updateBoot(config);
      // Header and payload are sent separately only from here on; the partition image and boot
      // delivery above go out with the protocol's previous setting.
      separateHeaderAndPayload(true);
      // The two file names returned above are passed as the entries to send from the application
      // software file, in this order.
      List<String> mapping = new ArrayList<String>();
      mapping.add(cAppSWImagePartition);
      mapping.add(cAppSWBootDelivery);
      sendAppSw(config, mapping);
      List<String> simlockElemValues = new ArrayList<String>();
      ServiceFile fsp = config.getAttribute(ServiceFile.class, "cFSP");
      String[] paths = { "SIMLOCK" };
      // Only the SIMLOCK tag values of the FSP file are sent, since sendFSP is called with
      // setWaxRaw false and so adds nothing itself.
      simlockElemValues.addAll(this.getUtils().getTagValues(config, fsp, paths));
      sendFSP(config, simlockElemValues, false);
      sendELabel(config);
      log("...data sent successfully.");
      // Passing false keeps the startup reason as it is.
      finalizeService(config, false);
      returnVal = new ServiceResult(ServiceResultType.SUCCESSFUL);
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
