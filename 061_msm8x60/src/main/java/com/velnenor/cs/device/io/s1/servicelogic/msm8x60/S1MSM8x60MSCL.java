/*
 * Sends a single archive, the one stored under the MS_CDF key, to the device. It follows the same
 * order as the other service logics in this package: the loader is sent and configured, the
 * in-progress flag is set, and the inherited header/payload step runs. The archive is then sent,
 * the flag cleared and the protocol shut down. Every Exception is mapped to a ServiceResult type
 * instead of escaping execute.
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

class S1MSM8x60MSCL extends S1MSM8x60ServiceLogic {
    /**
     * Attribute keys read from the executing config: a loader file, the archive to send, and the
     * flag key passed to separateHeaderAndPayload.
     */
    private static final String LOADER = "cLOADER";
    private static final String MSCDF = "cMS_CDF";
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";
    final static String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    /**
     * Constructor with protocol and service logic utilities.
     */
    S1MSM8x60MSCL(final S1Protocol sProtocol, final S1ServiceLogicUtils utils) {
        super(sProtocol, utils);
    }

    /**
     * Default constructor.
     */
    S1MSM8x60MSCL() {
        super();
    }

    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {
        // Never returned as is: success and each catch clause overwrite it.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = context.getChannel();
        final IdentificationResult identficationResult = context.getIdentficationResult();
        try {
            context.log("Preparing service...");
            aUtils.sendLoader(channel, config, aProtocol, config.getAttribute(ServiceFile.class, LOADER));
            // The boolean passed on is true only for an identified color of BROWN.
            aUtils.configureLoader(channel, config, aProtocol, identficationResult.getColor() == Color.BROWN);

            aUtils.setFlashInProgress(channel, aProtocol, true);
            context.log("...service successfully prepared.");

            context.log("Sending data to the device...");
            // The header/payload step runs right before the only zip send.
            separateHeaderAndPayload(config, SEPARATE_HEADER_AND_PAYLOAD_FLAG);
            // The archive is sent with a null name array and, unlike the optional FSP file in the
            // ETS logic, without a null check on the attribute.
            aUtils.sendZipFile(channel, config, aProtocol, config.getAttribute(ServiceFile.class, MSCDF), null);
            context.log("...data sent successfully.");

            context.log("Finalizing service...");
            // Clearing the flag comes before shutdown; an exception in any earlier step skips both
            // calls.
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
