/*
 * Runs the embedded test software service on a U8500 device: after sending and configuring the
 * loader and marking a flash in progress, it writes the system partition image and the application
 * archive, then the FSP archive only if one is configured, clears the flash mark and shuts the
 * device down. It has no boot update and no simlock handling. The first exception ends the
 * sequence and maps to a failure result by exception class.
 */
package com.velnenor.cs.device.io.s1.servicelogic.u8500;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.ArrayList;

class S1U8500ETS extends S1U8500ServiceLogic {

    private static final String LOADER = "cLOADER";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    /**
     * Config key given to the inherited separateHeaderAndPayload before the application archive is
     * sent.
     */
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";

    /**
     * Tag passed to sendPartitionImage together with the application archive.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    S1U8500ETS(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1U8500ETS() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel chan = context.getChannel();
        IdentificationResult ir = context.getIdentficationResult();

        try {

            context.log("Preparing service...");
            aUtils.sendLoader(chan, config, aProtocol, config.getAttribute(TessFile.class, LOADER));
            // The last argument is true only when the identified color is BROWN.
            aUtils.configureLoader(chan, config, aProtocol,
                    (ir.getColor() == Color.BROWN));
            aUtils.setFlashInProgress(chan, aProtocol, true);
            context.log("...service successfully prepared.");

            context.log("Sending data to the device...");
            // The returned partition name becomes the sole entry of the name array for the
            // application archive transfer.
            String systemPartition = aUtils.sendPartitionImage(chan, config, aProtocol,
                    config.getAttribute(TessFile.class, APPSW), S1U8500ETS.SYSTEMPARTITIONIMAGE_TAG);

            // Runs after the partition image is written and before the application archive is
            // sent, matching the order in the customization flow.
            separateHeaderAndPayload(config, SEPARATE_HEADER_AND_PAYLOAD_FLAG);

            ArrayList<String> partitions = new ArrayList<String>();
            partitions.add(systemPartition);
            aUtils.sendZipFile(chan, config, aProtocol, config.getAttribute(TessFile.class, APPSW),
                    partitions.toArray(new String[partitions.size()]));

            // FSP is optional here: a missing attribute skips the transfer rather than failing,
            // and a present one is sent with a null name array.
            TessFile fsp = config.getAttribute(TessFile.class, FSP);
            if (fsp != null) {
                aUtils.sendZipFile(chan, config, aProtocol, fsp, null);
            }

            context.log("...data sent successfully.");

            context.log("Finalizing service...");
            // Cleared only on the success path, after every transfer has returned.
            aUtils.setFlashInProgress(chan, aProtocol, false);
            aProtocol.shutdown(chan);
            // Success carries no message.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            context.log("...successfully finalized.");

        } catch (ChannelException e) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // Other exceptions, including runtime ones such as a null identification result at the
            // loader configuration step, become SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
