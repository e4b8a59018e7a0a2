/*
 * Runs a short flashing service over a device channel. It sends and configures the cLOADER loader,
 * raises the flash-in-progress flag and sends the cMS_CDF archive with a null tag array. It then
 * clears the flag and shuts the protocol down. The calls share one channel and the inherited
 * aUtils and aProtocol and must run in this order. Failures are returned as a typed ServiceResult,
 * not thrown.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8960;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

class S1MSM8960MSCL extends S1MSM8960ServiceLogic {
    private static final String LOADER = "cLOADER";
    private static final String MSCDF = "cMS_CDF";
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    S1MSM8960MSCL(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1MSM8960MSCL() {}

    /**
     * On success the result is SUCCESSFUL. Any exception thrown by a step stops the remaining
     * steps, including clearing the flag and shutdown, and the first matching catch selects the
     * result type.
     */
    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identficationResult = aContext.getIdentficationResult();

        try {
            aContext.log("Preparing service...");

            aUtils.sendLoader(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, LOADER));
            // The loader flag is true only when the identified color is BROWN.
            aUtils.configureLoader(channel, aConfig, aProtocol, identficationResult.getColor() == Color.BROWN);

            aUtils.setFlashInProgress(channel, aProtocol, true);

            aContext.log("...service successfully prepared.");
            aContext.log("Sending data to the device...");

            // The tag array is null here, in contrast to the ETS and Refurbish services, which
            // pass a partition tag for their cAPP_SW archive.
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, MSCDF), null);
            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");
            // Only reached after the archive send returned without throwing, so a failed send
            // leaves the flag as last set.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

            aContext.log("...successfully finalized.");
        } catch (ChannelException ce) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, ce);
        } catch (RemoteErrorException rer) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, rer);
        } catch (ProtocolException pe) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pe);
        } catch (LocalIoException ioe) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, ioe);
        } catch (ProtocolConstructionException pce) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pce);
        } catch (Exception e) {
            // Catches every remaining exception, including runtime ones, so execute returns a
            // result instead of throwing for any exception.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

}
