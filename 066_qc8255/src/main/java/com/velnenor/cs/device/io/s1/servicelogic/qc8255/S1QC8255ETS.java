/*
 * Embedded test software service logic for this platform. It sends and configures the flash
 * loader, disables final verification and sets the flash-in-progress flag. It then sends the ETS
 * files, clears the flag and shuts down. sendETSFiles picks the transfer mode from the config.
 * Without cFile03 it sends cFile01 and cFile02 as zip files. With cFile03 present it sends cFile01
 * through cFile05 as single sin files. Any exception gives a SERVICE_FAILED result carrying that
 * exception, and a SUCCESSFUL result is set only after shutdown returns.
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
 * S1 ETS service logic.
 */
class S1QC8255ETS extends S1QC8255ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /* Possible flash programmer keys. */
    private static final String LOADER1 = "cLoader";
    /**
     * Loader key spellings; LOADER1 is tried first and LOADER2 only when it yields null.
     */
    private static final String LOADER2 = "cLOADER";

    /**
     * Config keys of the five ETS file slots. Only the first two are used in zip mode.
     */
    private static final String ETS1 = "cFile01";
    private static final String ETS2 = "cFile02";
    private static final String ETS3 = "cFile03";
    private static final String ETS4 = "cFile04";
    private static final String ETS5 = "cFile05";

    /**
     * Default constructor used to create a dummy instance.
     */
    S1QC8255ETS() {
    }

    /**
     * Constructor called from factory.
     *
     * @param protocol
     * @param utils
     */
    S1QC8255ETS(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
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

            /* Make sure final verification is disabled before doing flashing of the phone. */
            aUtils.disableFinalVerification(channel, aProtocol);

            // The flag wraps only the ETS transfer. An exception in sendETSFiles skips the
            // clearing call below.
            aUtils.setFlashInProgress(channel, aProtocol, true);
            sendETSFiles(config, channel, aProtocol);

            aUtils.setFlashInProgress(channel, aProtocol, false);

            aProtocol.shutdown(channel);
            // Set after shutdown, so a failure there reports SERVICE_FAILED instead.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

    /**
     * Sends the ETS files: two zip files when no third file is configured,
     * otherwise five sin files.
     *
     * @param config
     * @param channel
     * @param protocol
     * @throws IOException
     */
    private void sendETSFiles(final ExecutingServiceConfig config,
            final GenericChannel channel, final S1Protocol protocol)
                    throws IOException {
        // All five attributes are read up front, even though f4 and f5 are used only in sin mode.
        TessFile f1, f2, f3, f4, f5;
        f1 = config.getAttribute(TessFile.class, ETS1);
        f2 = config.getAttribute(TessFile.class, ETS2);
        f3 = config.getAttribute(TessFile.class, ETS3);
        f4 = config.getAttribute(TessFile.class, ETS4);
        f5 = config.getAttribute(TessFile.class, ETS5);

        // Whether cFile03 is present selects the mode. For example, a config holding cFile01 and
        // cFile02 only gives two zip sends, while one that also has cFile03 gives five sin sends
        // in slot order.
        if (f3 == null) {
            // null means no SIN tags are skipped inside the zip.
            aUtils.sendZipFile(channel, config, protocol, f1, null);
            aUtils.sendZipFile(channel, config, protocol, f2, null);
        } else {
            aUtils.sendSinFile(channel, config, protocol, f1);
            aUtils.sendSinFile(channel, config, protocol, f2);
            aUtils.sendSinFile(channel, config, protocol, f3);
            aUtils.sendSinFile(channel, config, protocol, f4);
            aUtils.sendSinFile(channel, config, protocol, f5);
        }
    }
}
