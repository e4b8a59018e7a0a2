/*
 * Boot update service logic for this platform. It sends and configures the flash loader, disables
 * final verification and sets the flash-in-progress flag. It then sends the optional boot file as
 * a zip file and the optional boot config as a TA file, clears the flag and shuts down. Success is
 * reported only after shutdown returns. Any exception along the way gives SERVICE_FAILED with the
 * exception attached.
 */
package com.velnenor.cs.device.io.s1.servicelogic.qc8255;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;

/**
 * S1 boot update service logic.
 */
class S1QC8255BootUpdate extends S1QC8255ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /* Possible flash programmer tess keys. */
    private static final String LOADER1 = "cLoader";
    /**
     * Loader key spellings, tried in this order.
     */
    private static final String LOADER2 = "cLOADER";

    /**
     * Config keys of the two files sent by sendFiles, and either of them may be absent.
     */
    private static final String BOOT_FILE = "cBootFile";
    private static final String BOOT_CONFIG = "cBootConfig";

    /**
     * Default constructor used to create a dummy instance.
     */
    S1QC8255BootUpdate() {
    }

    /**
     * Constructor called from factory.
     *
     * @param protocol
     * @param utils
     */
    S1QC8255BootUpdate(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    @Override
    public ServiceResult execute(final ExecutingContext context,
            final ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = context.getChannel();
        try {
            /* Send loader file. */
            aLogger.debug("Sending loader...");
            TessFile loader = config.getAttribute(TessFile.class, LOADER1);
            if (loader == null) {
                loader = config.getAttribute(TessFile.class, LOADER2);
            }
            aUtils.sendLoader(channel, config, aProtocol, loader);
            aUtils.configureLoader(channel, config, aProtocol, true);
            // Final verification is disabled before the flag is set and any file is written.
            aUtils.disableFinalVerification(channel, aProtocol);
            // The flag is set to true before sendFiles and set to false after it. If sendFiles
            // throws, control goes straight to the catch and the false write here does not run.
            aUtils.setFlashInProgress(channel, aProtocol, true);
            sendFiles(config, channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);
            // Reached only when shutdown also succeeded.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

    /**
     * Send all necessary files to the phone.
     *
     * @param config
     * @param channel
     * @param protocol
     * @throws IOException
     */
    private void sendFiles(final ExecutingServiceConfig config,
            final GenericChannel channel, final S1Protocol protocol)
                    throws IOException {
        // When neither file is configured, nothing is sent and the service still ends as
        // SUCCESSFUL.
        TessFile MECB = config.getAttribute(TessFile.class, BOOT_FILE);
        if (MECB != null) {
            // null passes no SIN tags to skip, so the whole zip file is sent.
            aUtils.sendZipFile(channel, config, protocol, MECB, null);
        }
        TessFile BOOTCONFIG = config.getAttribute(TessFile.class, BOOT_CONFIG);
        if (BOOTCONFIG != null) {
            // The boot config goes through the TA file path, not the zip path.
            aUtils.sendTaFile(channel, config, protocol, BOOTCONFIG);
        }
    }
}
