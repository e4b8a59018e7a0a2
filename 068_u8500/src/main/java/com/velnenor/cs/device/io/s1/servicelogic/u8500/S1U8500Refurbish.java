/*
 * Runs a multi-part flashing sequence. After sending and configuring the loader and marking a
 * flash in progress, it sends the system partition image from cAPP_SW, lets updateBootIfNeeded
 * update the boot software, sends the rest of cAPP_SW, then cFSP with its SIMLOCK tag values as
 * the ignore list, then cMS_CDF. Finalizing opens the TA, resets startup reason and flag, stamps
 * the flash time, clears the in-progress mark and closes the TA, after which tracking data is
 * stored and the protocol is shut down. Steps run strictly in order, and any Exception stops the
 * rest and is mapped to a ServiceResult type by its class.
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
import java.util.List;

/**
 * S1 UX500 REFURBISH servicelogic
 */
class S1U8500Refurbish extends S1U8500ServiceLogic {

    S1U8500Refurbish(S1Protocol protocol, S1ServiceLogicUtils utilities) {
        super(protocol, utilities);
    }

    S1U8500Refurbish() {
        // do nothing
    }

    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    /**
     * The boot file and boot config are handed to updateBootIfNeeded together, along with the
     * device's BootSWVer identifier.
     */
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String MSCDF = "cMS_CDF";
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";
    /**
     * Unlike the other keys, this one is read as a Boolean and passed straight to
     * resetStartupFlag.
     */
    private static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";

    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";
    /**
     * Tag looked up in the cFSP file; its values become the names left out of the FSP send.
     */
    static final String SIMLOCK_TAG = "SIMLOCK";

    @Override
    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {
        // Replaced before return, either by SUCCESSFUL or by a catch.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = serviceContext.getChannel();
        IdentificationResult identificationResult = serviceContext.getIdentficationResult();

        try {
            serviceContext.log("Preparing service...");
            TessFile loader = serviceConfig.getAttribute(TessFile.class, LOADER);
            aUtils.sendLoader(channel, serviceConfig, aProtocol, loader);
            aUtils.configureLoader(channel, serviceConfig, aProtocol,
                    identificationResult.getColor() == Color.BROWN);
            // From here on, an exception skips the clearing of this mark in the finalizing block.
            aUtils.setFlashInProgress(channel, aProtocol, true);
            serviceContext.log("...service successfully prepared.");

            serviceContext.log("Sending data to the device...");
            TessFile appsw = serviceConfig.getAttribute(TessFile.class, APPSW);
            // The system partition image is sent on its own first; its returned name is later put
            // in the ignore list so the app zip does not send it a second time.
            String systemPartitionImageName = aUtils.sendPartitionImage(channel, serviceConfig, aProtocol, appsw,
                    SYSTEMPARTITIONIMAGE_TAG);
            // Runs after the partition image but before the bulk app send, with the boot version
            // taken from identification.
            aUtils.updateBootIfNeeded(channel, serviceConfig, aProtocol,
                    serviceConfig.getAttribute(TessFile.class, S1BOOT),
                    serviceConfig.getAttribute(TessFile.class, S1BOOTCONFIG),
                    serviceContext.getIdentficationResult().getIdentifier("BootSWVer"));
            separateHeaderAndPayload(serviceConfig, SEPARATE_HEADER_AND_PAYLOAD_FLAG);
            // For example, if sendPartitionImage returned "system.img", the app zip is sent with
            // the one-entry ignore array {"system.img"}.
            List<String> ignore = new ArrayList<String>();
            ignore.add(systemPartitionImageName);
            aUtils.sendZipFile(channel, serviceConfig, aProtocol, appsw,
                    ignore.toArray(new String[ignore.size()]));
            // Collects the SIMLOCK tag values of cFSP; if none come back, the FSP send gets an
            // empty array rather than null.
            List<String> fspHashList = new ArrayList<String>();
            fspHashList.addAll(aUtils.getTagValues(serviceConfig, serviceConfig.getAttribute(TessFile.class, FSP),
                    new String[] {SIMLOCK_TAG}));
            aUtils.sendZipFile(channel, serviceConfig, aProtocol, serviceConfig.getAttribute(TessFile.class, FSP),
                    fspHashList.toArray(new String[fspHashList.size()]));
            TessFile mscdf = serviceConfig.getAttribute(TessFile.class, MSCDF);
            // Sent last, with a null ignore list, after both the app and FSP zips.
            aUtils.sendZipFile(channel, serviceConfig, aProtocol, mscdf, null);
            serviceContext.log("...data sent successfully.");

            serviceContext.log("Finalizing service...");
            // The TA is opened with argument 2 for the finalizing writes; every call up to closeTa
            // runs inside it, and an exception in between leaves closeTa unreached.
            aUtils.openTa(channel, aProtocol, 2);
            aUtils.resetStartupReason(channel, aProtocol);
            // The Boolean from cRESET_STARTUP_FLAG is passed unchanged, so how it is handled is up
            // to resetStartupFlag.
            aUtils.resetStartupFlag(channel, aProtocol, serviceContext, serviceConfig.getAttribute(Boolean.class, RESET_STARTUP_FLAG));
            aUtils.setFlashTimestamp(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);

            // Records tracking from the app and FSP files after the TA is closed and before
            // shutdown, so it only happens once every device write has returned normally.
            aUtils.storeTrackingAfter(serviceContext, appsw, serviceConfig.getAttribute(TessFile.class, FSP));
            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            serviceContext.log("...successfully finalized.");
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
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
