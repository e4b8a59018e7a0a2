/*
 * Runs one flashing service over a device channel. It sends the loader from the cLOADER attribute,
 * configures it and raises the flash-in-progress flag. It then sends the system partition image,
 * followed by the cAPP_SW archive limited to that partition's tag, and sends a cFSP archive only
 * when one is configured. Finally it clears the flag and shuts the protocol down. All device calls
 * go through the inherited aUtils and aProtocol on one channel, in this fixed order, and every
 * exception is reported as a ServiceResult rather than thrown.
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

import java.util.ArrayList;
import java.util.List;

class S1MSM8960ETS extends S1MSM8960ServiceLogic {
    private static final String LOADER = "cLOADER";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    /**
     * Tag handed to sendPartitionImage to pick the system partition image out of the cAPP_SW file;
     * it is package-visible rather than private.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    S1MSM8960ETS(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1MSM8960ETS() {}

    /**
     * Each step relies on the loader sent and configured before it, so the call order must be
     * kept. If any call throws, the rest of the try block is skipped, including clearing the flag
     * and shutdown, and the exception is mapped to a result type.
     */
    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identficationResult = aContext.getIdentficationResult();

        try {
            aContext.log("Preparing service...");

            aUtils.sendLoader(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, LOADER));
            // The flag passed to configureLoader is true only when the identified device color is
            // BROWN.
            aUtils.configureLoader(channel, aConfig, aProtocol, identficationResult.getColor() == Color.BROWN);
            aUtils.setFlashInProgress(channel, aProtocol, true);

            aContext.log("...service successfully prepared.");
            aContext.log("Sending data to the device...");

            // The returned partition name becomes the only tag for the archive send below, so that
            // send depends on this one finishing first.
            String partitionName = aUtils.sendPartitionImage(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW), SYSTEMPARTITIONIMAGE_TAG);
            List<String> tagList = new ArrayList<String>();
            tagList.add(partitionName);
            // For example, if sendPartitionImage returned a name P, the cAPP_SW archive is sent
            // with the one-element array {P}.
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW), tagList.toArray(new String[tagList.size()]));

            // cFSP is optional here: when the attribute is absent no extra archive is sent and the
            // service can still report success.
            ServiceFile fspFile = aConfig.getAttribute(ServiceFile.class, FSP);
            if (fspFile != null) {
                aUtils.sendZipFile(channel, aConfig, aProtocol, fspFile, null);
            }

            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");
            // Reached only when every send above returned without throwing.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

            aContext.log("...successfully finalized.");
        } catch (ChannelException ce) {
            // The first catch whose type matches decides the result type, so the specific
            // exception types come before the final Exception catch, which turns anything else
            // into SERVICE_FAILED with the cause attached.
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
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }

}
