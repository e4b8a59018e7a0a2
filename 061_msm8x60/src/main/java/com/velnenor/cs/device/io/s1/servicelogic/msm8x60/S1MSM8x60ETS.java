/*
 * Flashes a device over the context's channel in a fixed order. The loader is sent and configured,
 * a flash is marked as in progress, and the system partition image goes out. The rest of the APPSW
 * archive follows, then the FSP archive if one is configured. Finally the in-progress mark is
 * cleared and the protocol shut down. Files and flags are looked up in the executing config by
 * attribute key. Any Exception thrown along the way is caught and turned into a ServiceResult
 * rather than rethrown.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x60;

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

class S1MSM8x60ETS extends S1MSM8x60ServiceLogic {
    private static final String LOADER = "cLOADER";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";
    /**
     * Tag handed to sendPartitionImage together with the APPSW file; it is package-visible, unlike
     * the private keys above.
     */
    final static String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    /**
     * Constructor with protocol and service logic utilities.
     */
    S1MSM8x60ETS(final S1Protocol sProtocol, final S1ServiceLogicUtils utils) {
        super(sProtocol, utils);
    }

    /**
     * Default constructor.
     */
    S1MSM8x60ETS() {
        super();
    }

    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {
        // Placeholder only: every path that returns replaces it, with SUCCESSFUL at the end of the
        // try block or with the type set by a catch clause.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = context.getChannel();
        final IdentificationResult identficationResult = context.getIdentficationResult();
        try {
            context.log("Preparing service...");
            aUtils.sendLoader(channel, config, aProtocol, config.getAttribute(ServiceFile.class, LOADER));
            // configureLoader gets true only when the identified color is BROWN, and false for
            // every other color.
            aUtils.configureLoader(channel, config, aProtocol, identficationResult.getColor() == Color.BROWN);

            // Set before any data is sent and cleared only at finalization, so an exception in any
            // send skips the call that clears it.
            aUtils.setFlashInProgress(channel, aProtocol, true);
            context.log("...service successfully prepared.");

            context.log("Sending data to the device...");
            // The returned String is kept and later passed as the single entry of the name array
            // for the APPSW zip send, which runs after this call.
            final String systemPartitionImageFileExt = aUtils.sendPartitionImage(channel, config, aProtocol,
                    config.getAttribute(ServiceFile.class, APPSW), SYSTEMPARTITIONIMAGE_TAG);

            // Inherited step, run with the flag's attribute key after the partition image and
            // before either zip send.
            separateHeaderAndPayload(config, SEPARATE_HEADER_AND_PAYLOAD_FLAG);

            final List<String> modelFilteredFiles = new ArrayList<String>();
            modelFilteredFiles.add(systemPartitionImageFileExt);
            aUtils.sendZipFile(channel, config, aProtocol, config.getAttribute(ServiceFile.class, APPSW),
                    modelFilteredFiles.toArray(new String[modelFilteredFiles.size()]));

            // FSP is optional here: a null attribute skips the send, and a present one is sent
            // with a null name array instead of a filtered list.
            final ServiceFile fspFile = config.getAttribute(ServiceFile.class, FSP);
            if (fspFile != null) {
                aUtils.sendZipFile(channel, config, aProtocol, fspFile, null);
            }
            context.log("...data sent successfully.");

            context.log("Finalizing service...");
            // The in-progress flag is cleared before shutdown, and SUCCESSFUL is built only once
            // shutdown has returned.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            context.log("...successfully finalized.");
        } catch (final ChannelException e) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (final RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (final ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (final Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
