/*
 * Runs the boot update service on a U8500 device: after sending and configuring the loader it
 * marks a flash as in progress, writes the boot image and boot config to the device, clears the
 * mark and shuts the device down. The current boot version from the identification result is
 * passed along to updateBoot. The first exception ends the sequence and maps to a
 * ServiceResultType chosen by exception class.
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

class S1U8500BootUpdate extends S1U8500ServiceLogic {

    private static final String LOADER = "cLOADER";
    /**
     * Config keys for the boot image and its configuration, both read as TessFile attributes.
     */
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";

    S1U8500BootUpdate(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1U8500BootUpdate() {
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
            aUtils.configureLoader(chan, config, aProtocol,
                    (ir.getColor() == Color.BROWN));
            // Set before any image data is written, and cleared at the finalizing step only after
            // updateBoot has returned normally.
            aUtils.setFlashInProgress(chan, aProtocol, true);
            context.log("...service successfully prepared.");

            context.log("Sending data to the device...");
            // Unlike the customization flow, which calls updateBootIfNeeded, this calls updateBoot
            // on every run; the BootSWVer identifier is passed through unchanged.
            aUtils.updateBoot(chan, config, aProtocol, config.getAttribute(TessFile.class, S1BOOT),
                    config.getAttribute(TessFile.class, S1BOOTCONFIG), context.getIdentficationResult()
                            .getIdentifier("BootSWVer"));
            context.log("...data sent successfully.");

            context.log("Finalizing service...");
            aUtils.setFlashInProgress(chan, aProtocol, false);
            aProtocol.shutdown(chan);
            // Success carries no message, unlike the activation result.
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
            // Anything not matched by the specific catches, including runtime exceptions, becomes
            // SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
