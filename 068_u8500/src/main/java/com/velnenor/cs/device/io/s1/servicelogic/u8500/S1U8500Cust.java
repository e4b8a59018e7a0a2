/*
 * Runs the customization service on a U8500 device: it prepares the loader and flash mark, writes
 * the system partition image, updates boot if needed, then sends the application software, FSP and
 * MS_CDF archives before resetting startup state and storing tracking data. Whether the SIMLOCK
 * entries of the FSP archive are sent depends on isActivationRequired, computed from the
 * SIMLockReusable identifier and the config; when activation is required the simlock data is
 * tampered instead, and the same flag later shapes the result from getCustomizeResult. Any
 * exception ends the sequence and becomes a failure result.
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

class S1U8500Cust extends S1U8500ServiceLogic {

    private static final String LOADER = "cLOADER";
    private static final String S1BOOT = "cS1_BOOT";
    private static final String S1BOOTCONFIG = "cS1_BOOT_CONFIG";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String MSCDF = "cMS_CDF";
    /**
     * Config key handed to the inherited separateHeaderAndPayload before the application archive
     * is sent.
     */
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";
    /**
     * Config key of a Boolean attribute passed straight to resetStartupFlag.
     */
    private static final String RESET_STARTUP_FLAG = "cRESET_STARTUP_FLAG";

    /**
     * Tag given to sendPartitionImage; package visibility lets other classes in this package use
     * the same value.
     */
    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";
    /**
     * Tag used to pick the SIMLOCK values out of the FSP archive.
     */
    static final String SIMLOCK_TAG = "SIMLOCK";

    S1U8500Cust(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1U8500Cust() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel chan = context.getChannel();
        IdentificationResult ir = context.getIdentficationResult();
        // Read before the try block; if the identifier is null, equalsIgnoreCase below throws
        // inside the try and the service reports SERVICE_FAILED.
        String simlockReusable = context.getIdentficationResult().getIdentifier("SIMLockReusable");

        try {

            context.log("Preparing service...");
            aUtils.sendLoader(chan, config, aProtocol, config.getAttribute(TessFile.class, LOADER));
            aUtils.configureLoader(chan, config, aProtocol, (ir.getColor() == Color.BROWN));
            aUtils.setFlashInProgress(chan, aProtocol, true);
            context.log("...service successfully prepared.");

            context.log("Sending data to the device...");
            // The returned partition name becomes the only entry of the name array when the
            // application archive is sent below.
            String systemPartition = aUtils.sendPartitionImage(chan, config, aProtocol,
                    config.getAttribute(TessFile.class, APPSW), S1U8500Cust.SYSTEMPARTITIONIMAGE_TAG);

            aUtils.updateBootIfNeeded(chan, config, aProtocol, config.getAttribute(TessFile.class, S1BOOT),
                    config.getAttribute(TessFile.class, S1BOOTCONFIG), context.getIdentficationResult()
                            .getIdentifier("BootSWVer"));

            // Runs after the partition image and boot update and before the application archive
            // transfer.
            separateHeaderAndPayload(config, SEPARATE_HEADER_AND_PAYLOAD_FLAG);

            ArrayList<String> partitions = new ArrayList<String>();
            partitions.add(systemPartition);
            aUtils.sendZipFile(chan, config, aProtocol, config.getAttribute(TessFile.class, APPSW),
                    partitions.toArray(new String[partitions.size()]));

            boolean isActivationRequired = aUtils.isActivationRequired(simlockReusable.equalsIgnoreCase("true"),
                    config);
            ArrayList<String> fspFiles = new ArrayList<String>();
            // When activation is not required, fspFiles holds the SIMLOCK tag values and goes with
            // the FSP archive; otherwise the array stays empty and the device simlock data is
            // tampered instead.
            if (!isActivationRequired) {
                fspFiles.addAll(aUtils.getTagValues(config, config.getAttribute(TessFile.class, FSP),
                        new String[] { SIMLOCK_TAG }));
            } else {
                aUtils.tamperSimlockData(chan, aProtocol);
            }

            aUtils.sendZipFile(chan, config, aProtocol, config.getAttribute(TessFile.class, FSP),
                    fspFiles.toArray(new String[fspFiles.size()]));
            // MS_CDF is sent with a null name array, unlike the FSP call, which gets an array that
            // may be empty.
            aUtils.sendZipFile(chan, config, aProtocol, config.getAttribute(TessFile.class, MSCDF), null);
            context.log("...data sent successfully.");

            context.log("Finalizing service...");
            // Startup reason and flag resets, the timestamp and clearing the flash mark all happen
            // between openTa and closeTa.
            aUtils.openTa(chan, aProtocol, 2);
            aUtils.resetStartupReason(chan, aProtocol);
            aUtils.resetStartupFlag(chan, aProtocol, context, config.getAttribute(Boolean.class, RESET_STARTUP_FLAG));
            aUtils.setFlashTimestamp(chan, aProtocol);
            aUtils.setFlashInProgress(chan, aProtocol, false);
            aUtils.closeTa(chan, aProtocol);
            // Tracking is stored from the application and FSP files after the device writes finish
            // and before shutdown.
            aUtils.storeTrackingAfter(context, config.getAttribute(TessFile.class, APPSW), config.getAttribute(TessFile.class,
                    FSP));
            aProtocol.shutdown(chan);
            // The result reflects isActivationRequired; the second argument is false on this path.
            result = aUtils.getCustomizeResult(isActivationRequired, false);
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
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
