/*
 * Runs a flashing sequence that leaves NOERASE-tagged entries out of what it sends. After sending
 * and configuring the loader and marking a flash in progress, it sends the system partition image
 * from cAPP_SW and lets updateBootIfNeeded update the boot software. It then sends cAPP_SW and
 * cFSP with ignore lists built from the image name and tag values. Finalizing opens the TA, resets
 * the startup reason, stamps the flash time, clears the mark and closes the TA, then stores
 * tracking data and shuts the protocol down. Compared with S1U8500Refurbish, it sends no cMS_CDF
 * and does not reset the startup flag.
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
 * S1 UX500 SU servicelogic
 */
class S1U8500SU extends S1U8500ServiceLogic {

    /**
     * Passes protocol and helper up; execute uses the inherited aProtocol and aUtils.
     */
    S1U8500SU(S1Protocol protocol, S1ServiceLogicUtils utilities) {
        super(protocol, utilities);
    }

    S1U8500SU() {
        // do nothing
    }

    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";

    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";
    /**
     * Tag whose values are left out of both the app and the FSP zip sends.
     */
    static final String NOERASE_TAG = "NOERASE";
    /**
     * Applied to cFSP only, together with NOERASE.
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
            // The system image is sent separately first; its name goes into the ignore list below
            // so it is not sent again with the app zip.
            String systemPartitionImageName = aUtils.sendPartitionImage(channel, serviceConfig, aProtocol, appsw,
                    SYSTEMPARTITIONIMAGE_TAG);
            // Runs between the partition image and the bulk app send, using the BootSWVer
            // identifier from identification.
            aUtils.updateBootIfNeeded(channel, serviceConfig, aProtocol,
                    serviceConfig.getAttribute(TessFile.class, S1BOOT),
                    serviceConfig.getAttribute(TessFile.class, S1BOOTCONFIG),
                    serviceContext.getIdentficationResult().getIdentifier("BootSWVer"));
            separateHeaderAndPayload(serviceConfig, SEPARATE_HEADER_AND_PAYLOAD_FLAG);
            // The ignore list holds the partition image name first, then the NOERASE values of
            // cAPP_SW; for example, one image name plus two NOERASE values gives a three-entry
            // array.
            List<String> ignore = new ArrayList<String>();
            ignore.add(systemPartitionImageName);
            ignore.addAll(aUtils.getTagValues(serviceConfig, appsw, new String[] {NOERASE_TAG}));
            aUtils.sendZipFile(channel, serviceConfig, aProtocol, appsw,
                    ignore.toArray(new String[ignore.size()]));
            // Both tags are queried in one call, and the combined values become the names skipped
            // in the FSP send.
            List<String> fspHashList = new ArrayList<String>();
            fspHashList.addAll(aUtils.getTagValues(serviceConfig, serviceConfig.getAttribute(TessFile.class, FSP),
                    new String[] {NOERASE_TAG, SIMLOCK_TAG}));
            aUtils.sendZipFile(channel, serviceConfig, aProtocol, serviceConfig.getAttribute(TessFile.class, FSP),
                    fspHashList.toArray(new String[fspHashList.size()]));
            serviceContext.log("...data sent successfully.");

            serviceContext.log("Finalizing service...");
            // The TA is opened with argument 2; the steps up to closeTa run inside it, and an
            // exception there leaves closeTa unreached.
            aUtils.openTa(channel, aProtocol, 2);
            aUtils.resetStartupReason(channel, aProtocol);
            aUtils.setFlashTimestamp(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);

            // Runs only after every device write and the TA close have returned normally, and
            // before shutdown.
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
