/*
 * Rewrites the device boot software. It sends and configures the loader and sets the
 * flash-in-progress marker. It then always calls updateBoot with the boot and boot-config files
 * and the current BootSWVer, clears the marker and shuts down. If any step throws, the clearing
 * call is skipped, the marker stays set, and the exception is mapped to a ServiceResultType.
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

/**
 * The base Boot Update.
 * This is following a Templated design pattern.
 *
 */
class S1MSM8960BootUpdate extends S1MSM8960ServiceLogic {

    /**
     * Attribute keys for the boot image, boot configuration and loader ServiceFiles in the config.
     */
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String LOADER = "cLOADER";

    S1MSM8960BootUpdate(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Used by the Service Logic Factory to create the service.
     */
    S1MSM8960BootUpdate(){}

    @Override
    public ServiceResult execute(final ExecutingContext context,
            final ExecutingServiceConfig config) {
        // Never returned: success or a catch always replaces it.
        ServiceResult serviceresult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = context.getChannel();
        IdentificationResult identificationResult = context.getIdentficationResult();
        try {

            context.log("Preparing service...");

            aUtils.sendLoader(channel, config, aProtocol,
                    config.getAttribute(ServiceFile.class, LOADER));
            aUtils.configureLoader(channel, config, aProtocol,
                    identificationResult.getColor() == Color.BROWN);
            // Set before any boot data is written and cleared only after updateBoot has succeeded.
            aUtils.setFlashInProgress(channel, aProtocol, true);

            context.log("...service successfully prepared.");

            context.log("Sending data to the device...");

            // Unlike the customize service's updateBootIfNeeded, this update is unconditional; the
            // device's BootSWVer identifier is passed along with both files.
            aUtils.updateBoot(channel, config, aProtocol,
                    config.getAttribute(ServiceFile.class, S1BOOT),
                    config.getAttribute(ServiceFile.class, S1BOOTCONFIG),
                    context.getIdentficationResult().getIdentifier("BootSWVer"));

            context.log("...data sent successfully.");

            context.log("Finalizing service...");

            // The marker is cleared before shutdown, because the channel is no longer used once
            // the protocol has been shut down.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);

            // The service was executed successfully
            serviceresult = new ServiceResult(ServiceResultType.SUCCESSFUL);

            context.log("...successfully finalized.");

        } catch (ChannelException e) {

            serviceresult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);

        } catch (RemoteErrorException e) {

            serviceresult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);

        } catch (ProtocolException e) {

            serviceresult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);

        } catch (LocalIoException e) {

            serviceresult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);

        } catch (ProtocolConstructionException e) {

            serviceresult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);

        }

        // General case
        catch (Exception e) {
            // Catches any Exception not matched above, including runtime ones, as SERVICE_FAILED.
            serviceresult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return serviceresult;
    }
}
