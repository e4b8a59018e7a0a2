/*
 * Rewrites the device's boot software. It sends and configures the loader, marks a flash as in
 * progress, and updates the boot using the boot file, the boot config and the device's reported
 * BootSWVer. It then clears the mark and shuts the protocol down. Errors are mapped to
 * ServiceResultType values in the same way as the other service logics in this package.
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

/**
 * Implementation of Boot Update for MSM8x60.
 *
 */
class S1MSM8x60BootUpdate extends S1MSM8x60ServiceLogic {

    /**
     * Config attribute key for the boot image ServiceFile.
     */
    private static final String S1BOOT = "cS1_BOOT";

    /**
     * Config attribute key for the loader ServiceFile, which must be sent before any other step.
     */
    private static final String LOADER = "cLOADER";

    /**
     * Config attribute key for the boot configuration ServiceFile passed alongside the boot image.
     */
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";

    // Default Constructor for service loading
    S1MSM8x60BootUpdate() {
    }

    /**
     * Instantiates a new s1 boot update service logic.
     *
     * @param aProtocol the protocol to use.
     * @param aUtils the utils to use.
     */
    S1MSM8x60BootUpdate(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        // Overwritten on every path that reaches the return, either by SUCCESSFUL or by a catch
        // clause.
        @SuppressWarnings("unused")
        ServiceResult res = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = aContext.getChannel();
        final IdentificationResult idResult = aContext.getIdentficationResult();
        try {
            aContext.log("Preparing service...");
            // As in the other service logics, the loader is sent and then configured before any
            // flashing, with the BROWN color check choosing the configuration flag.
            aUtils.sendLoader(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, LOADER));
            aUtils.configureLoader(channel, aConfig, aProtocol,
                    idResult.getColor() == Color.BROWN);
            // The in-progress mark is set before the boot is written; it is cleared only after
            // updateBoot returns, so a failure in between leaves it set.
            aUtils.setFlashInProgress(channel, aProtocol, true);
            aContext.log("...service successfully prepared.");
            aContext.log("Sending data to the device...");
            // The current BootSWVer identifier is passed along with both boot files, so the update
            // is given the version the device reported at identification.
            aUtils.updateBoot(channel, aConfig, aProtocol, aConfig.getAttribute(
                    ServiceFile.class, S1BOOT), aConfig.getAttribute(
                            ServiceFile.class, S1BOOTCONFIG),
                    aContext.getIdentficationResult().getIdentifier(
                            "BootSWVer"));
            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");
            // The mark is cleared before shutdown, while the loader session is still open.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);
            // No message is attached to the success result, unlike activation.
            res = new ServiceResult(ServiceResultType.SUCCESSFUL);
            aContext.log("...successfully finalized.");
        } catch (ChannelException cEx) {
            res = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, cEx);
        } catch (RemoteErrorException e) {
            res = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            res = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            res = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            res = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // Any exception not listed above, including runtime exceptions, becomes
            // SERVICE_FAILED.
            res = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return res;
    }

}
