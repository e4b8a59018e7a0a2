/*
 * Flashes an MSM8x60 device over the S1 protocol with a narrower set of entries and an extra
 * startup-flag step. execute sends and configures a loader and marks a flash as in progress. It
 * sends the system partition image and updates boot if needed. It then sends only that image from
 * the application software file and the SIMLOCK-tagged entries from the FSP file. Finalizing
 * writes run inside an openTa/closeTa pair before shutdown, and exceptions become a ServiceResult.
 * The context and config saved by execute are what storeTracking later reads.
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

/**
 * S1 MSM8x60 MSM8x60SUCR Service Logic.
 */
class S1MSM8x60SUCR extends S1MSM8x60ServiceLogic {

    /**
     * Keys passed to getAttribute(ServiceFile.class, ...) to fetch the loader, boot, application
     * software and FSP files.
     */
    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";

    /**
     * Boolean config attribute keys; a missing separation value is treated as false by the
     * inherited helper, and the reset flag value goes unchanged to resetStartupFlag.
     */
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";
    private static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";
    /**
     * Tag names used to select entries: the partition image from the application software file and
     * SIMLOCK values from the FSP file.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";
    static final String SIMLOCK_TAG = "SIMLOCK";
    /**
     * Set at the start of execute so storeTracking can reach the same context and config; both are
     * null before execute runs.
     */
    private ExecutingContext aContext;
    private ExecutingServiceConfig aConfig;

    /**
     * Instantiates a new s1 m s m8x60 sucr.
     *
     * @param aProtocol
     *            the a protocol
     * @param aUtils
     *            the a utils
     */
    S1MSM8x60SUCR(final S1Protocol aProtocol,
        final S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    /** Instantiates a new s1 m s m8x60 sucr. */
    S1MSM8x60SUCR() {
        super();
    }

    /**
     * @see GenericServiceLogic#execute(ExecutingContext, ExecutingServiceConfig)
     * @param aContext
     *            ExecutingContext
     * @param aConfig
     *            The Service Config of this service and device.
     * @return Service Result
     */
    public ServiceResult execute(final ExecutingContext aContext, final ExecutingServiceConfig aConfig) {
        this.aContext = aContext;
        this.aConfig = aConfig;

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = aContext.getChannel();
        IdentificationResult identficationResult = aContext.getIdentficationResult();
        try {

            aContext.log("Preparing service...");

            aUtils.sendLoader(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, LOADER));

            // configureLoader receives true only for a device identified with color BROWN.
            aUtils.configureLoader(channel, aConfig, aProtocol, identficationResult.getColor() == Color.BROWN);

            // Marks the flash as started before any data goes out; only the success path further
            // down clears it.
            aUtils.setFlashInProgress(channel, aProtocol, true);

            aContext.log("...service successfully prepared.");
            aContext.log("Sending data to the device...");

            // The name returned here is reused below as the single application software entry to
            // send.
            String partitionImageName =
                aUtils.sendPartitionImage(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW),
                    SYSTEMPARTITIONIMAGE_TAG);

            // Hands both boot files and the device's BootSWVer identifier to updateBootIfNeeded.
            aUtils.updateBootIfNeeded(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, S1BOOT),
                aConfig.getAttribute(ServiceFile.class, S1BOOTCONFIG), aContext.getIdentficationResult()
                    .getIdentifier("BootSWVer"));

            // Fixes the protocol's separation mode before the zip sends that follow.
            separateHeaderAndPayload(aConfig, SEPARATE_HEADER_AND_PAYLOAD_FLAG);

            // Unlike the plain SU logic, no NOERASE entries are added, so the list holds exactly
            // one name.
            ArrayList<String> appSwNames = new ArrayList<String>();
            appSwNames.add(partitionImageName);

            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW),
                appSwNames.toArray(new String[appSwNames.size()]));

            ArrayList<String> fspNames = new ArrayList<String>();
            // Only the SIMLOCK tag is queried here; NOERASE entries of the FSP file are not
            // included.
            fspNames.addAll(aUtils.getTagValues(aConfig, aConfig.getAttribute(ServiceFile.class, FSP),
                new String[] {SIMLOCK_TAG }));
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, FSP),
                fspNames.toArray(new String[fspNames.size()]));

            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");
            // The finalizing writes are enclosed by openTa and closeTa.
            aUtils.openTa(channel, aProtocol, 2);
            aUtils.resetStartupReason(channel, aProtocol);

            // The flag read from config goes straight to resetStartupFlag along with the context,
            // and may be null if the attribute is absent.
            aUtils.resetStartupFlag(channel, aProtocol, aContext,
                aConfig.getAttribute(Boolean.class, RESET_STARTUP_FLAG));

            aUtils.setFlashTimestamp(channel, aProtocol);
            // Cleared only after the startup reason, startup flag and timestamp have been written.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);
            aProtocol.shutdown(channel);

            // Only set once every step, including shutdown, has returned normally.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

            aContext.log("...successfully finalized.");
        } catch (ChannelException e) {
            // Each specific exception type yields its matching result type with the cause
            // attached; any other Exception yields SERVICE_FAILED.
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

    @Override
    public void storeTracking() {
        // Uses the fields from the latest execute call to record tracking for the APPSW and FSP
        // files.
        aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(ServiceFile.class, APPSW),
            aConfig.getAttribute(ServiceFile.class, FSP));
    }
}
