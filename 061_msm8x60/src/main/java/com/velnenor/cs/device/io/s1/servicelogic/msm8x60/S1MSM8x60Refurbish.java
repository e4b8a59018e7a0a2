/*
 * Runs the fullest flashing sequence of these service logics. The loader is sent and configured,
 * and the flash is marked in progress. The system partition image goes out, the boot software is
 * updated if needed, and then the APPSW, FSP and MS_CDF archives are sent. The finishing steps run
 * inside a TA session opened with 2: the startup reason and flag are reset, a flash timestamp is
 * written and the in-progress mark is cleared before the session is closed and the protocol shut
 * down. execute keeps its context and config in fields because storeTracking reads them
 * afterwards.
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

class S1MSM8x60Refurbish extends S1MSM8x60ServiceLogic {
    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String MSCDF = "cMS_CDF";
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";
    private static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";
    final static String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";
    final static String SIMLOCK_TAG = "SIMLOCK";
    /**
     * Set only by execute; storeTracking dereferences aConfig, so calling it before execute throws
     * NullPointerException.
     */
    private ExecutingServiceConfig aConfig;
    private ExecutingContext aContext;

    /**
     * Constructor with protocol and service logic utilities.
     */
    S1MSM8x60Refurbish(final S1Protocol sProtocol, final S1ServiceLogicUtils utils) {
        super(sProtocol, utils);
    }

    /**
     * Default constructor.
     */
    S1MSM8x60Refurbish() {
        super();
    }

    @Override
    public ServiceResult execute(final ExecutingContext aContext, final ExecutingServiceConfig aConfig) {
        // Saved first, before anything can throw, so storeTracking sees this run's config even
        // when execute fails.
        this.aConfig = aConfig;
        this.aContext = aContext;

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = aContext.getChannel();
        final IdentificationResult identficationResult = aContext.getIdentficationResult();
        
        try {
            aContext.log("Preparing service...");
            aUtils.sendLoader(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, LOADER));
            // The loader is configured with true only when the identified color is BROWN.
            aUtils.configureLoader(channel, aConfig, aProtocol, identficationResult.getColor() == Color.BROWN);

            aUtils.setFlashInProgress(channel, aProtocol, true);
            aContext.log("...service successfully prepared.");

            aContext.log("Sending data to the device...");
            // The returned String later becomes the single entry of the name array for the APPSW
            // zip send.
            final String systemPartitionImageFileExt = aUtils.sendPartitionImage(channel, aConfig, aProtocol,
                    aConfig.getAttribute(ServiceFile.class, APPSW), SYSTEMPARTITIONIMAGE_TAG);

            // Gets both boot files plus the identifier read under the key BootSWVer; this runs
            // after the partition image and before the header/payload step.
            aUtils.updateBootIfNeeded(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, S1BOOT),
                    aConfig.getAttribute(ServiceFile.class, S1BOOTCONFIG), aContext
                            .getIdentficationResult().getIdentifier("BootSWVer"));

            separateHeaderAndPayload(aConfig, SEPARATE_HEADER_AND_PAYLOAD_FLAG);

            final List<String> modelFilteredFiles = new ArrayList<String>();
            modelFilteredFiles.add(systemPartitionImageFileExt);
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, APPSW),
                    modelFilteredFiles.toArray(new String[modelFilteredFiles.size()]));

            // The tag values found in the FSP file for SIMLOCK are copied into a list and passed
            // as the name array of the FSP zip send that follows.
            final List<String> simlockFiles = new ArrayList<String>();
            simlockFiles.addAll(aUtils.getTagValues(aConfig, aConfig.getAttribute(ServiceFile.class, FSP),
                    new String[] {SIMLOCK_TAG}));
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, FSP),
                    simlockFiles.toArray(new String[simlockFiles.size()]));

            // MS_CDF is sent last, with a null name array.
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(ServiceFile.class, MSCDF), null);
            aContext.log("...data sent successfully.");

            aContext.log("Finalizing service...");
            // Opens a TA session with the argument 2; every step up to closeTa runs inside it.
            aUtils.openTa(channel, aProtocol, 2);

            aUtils.resetStartupReason(channel, aProtocol);
            aUtils.resetStartupFlag(channel, aProtocol, aContext,
                    aConfig.getAttribute(Boolean.class, RESET_STARTUP_FLAG));
            // write timestamp
            aUtils.setFlashTimestamp(channel, aProtocol);
            // Unlike the other service logics, the in-progress flag is cleared inside the TA
            // session, after the timestamp and before closeTa.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.closeTa(channel, aProtocol);

            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            aContext.log("...successfully finalized.");
        } catch (final ChannelException e) {
            // Each specific exception type gets its own result type, and any other Exception
            // becomes SERVICE_FAILED with the cause kept in the result.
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

    @Override
    public void storeTracking() {
        aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(ServiceFile.class, APPSW),
                aConfig.getAttribute(ServiceFile.class, FSP));
    }
}
