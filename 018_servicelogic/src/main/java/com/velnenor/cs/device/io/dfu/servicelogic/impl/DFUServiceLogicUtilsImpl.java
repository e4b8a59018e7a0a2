/*
 * Sends DFU files to a device and decides whether its boot must be re-flashed; statistics calls
 * are passed to a helper. sendDFUFile opens the file's stream through the service config and
 * passes it to the protocol along with the size from the file's metadata. updateBootIfNeeded
 * compares boot versions and, when they differ, calls sendDFUFile. The before and after statistics
 * methods log and then call the statistics helper, which is fixed at construction time.
 */
package com.velnenor.cs.device.io.dfu.servicelogic.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.device.io.dfu.DFUProtocol;
import com.velnenor.cs.device.io.dfu.servicelogic.api.DFUServiceLogicUtils;
import com.velnenor.cs.device.io.dfu.servicelogic.api.DFUStatisticsServiceLogicUtils;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.usbflashnative.api.DFUChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Main implementation of the service logic utils
 */
public class DFUServiceLogicUtilsImpl implements DFUServiceLogicUtils {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Receives both statistics calls. The single-argument constructor stores whatever it is given,
     * so a null here makes both statistics methods throw NullPointerException.
     */
    private DFUStatisticsServiceLogicUtils aStatisticsUtils;

    /**
     * Initializes class with its default functionality
     */
    public DFUServiceLogicUtilsImpl() {
        // The default helper catches and logs its own failures inside its store steps, so
        // statistics problems do not interrupt flashing.
        aStatisticsUtils = new DFUStatisticsServiceLogicUtilsImpl();
    }

    /**
     * Initializes class with a custom statistics utility.
     * @param aStatisticsUtils Statistics utility to delegate to
     */
    public DFUServiceLogicUtilsImpl(DFUStatisticsServiceLogicUtils aStatisticsUtils) {
        // Any implementation can be supplied; it gets the context and file arguments exactly as
        // the caller passed them.
        this.aStatisticsUtils = aStatisticsUtils;
    }

    @Override
    public void sendDFUFile(GenericChannel aChannel,
                    ExecutingServiceConfig aServiceConfig,
                    DFUProtocol aDFUProtocol,
                    TessFile aFile) throws IOException {

        aLogger.debug("Sending dfu file: " + aFile.getFileName());
        InputStream input = null;
        try {
            // The stream comes from the service config rather than from the file object, and the
            // finally block closes it whether sending succeeds or throws.
            input = aServiceConfig.getInputStream(aFile);
            logFileInfo(aFile);
            // The channel must really be a DFUChannel; any other GenericChannel fails here with
            // ClassCastException before any bytes are sent. The size comes from the file's
            // metadata, not from the stream.
            aDFUProtocol.sendFile((DFUChannel) aChannel, input, aFile.getFileSize());
            aLogger.debug("DFU file sent: " + aFile.getFileName());
        } finally {
            StreamUtils.closeInputStream(input);
        }
    }

    @Override
    public boolean updateBootIfNeeded(GenericChannel aChannel,
                    ExecutingServiceConfig aServiceConfig,
                    DFUProtocol aDFUProtocol,
                    TessFile aBootFile,
                    String aBootVersionInDevice) throws IOException {
        aLogger.debug("Boot version in device: " + aBootVersionInDevice);

        boolean isBootUpdated = false;
        if (aBootFile != null) {
            String bootVersionInService = aBootFile.getVersion();

            aLogger.debug("Boot version in service: " + bootVersionInService);

            // The comparison ignores case. For example, service "R2A" against device "r2a" counts
            // as up to date and nothing is sent, while device "R1A" triggers a send.
            boolean isBootUpToDate = bootVersionInService
                            .equalsIgnoreCase(aBootVersionInDevice);
            // equalsIgnoreCase(null) is false, so a null device version already makes
            // isBootUpToDate false; either way the boot file is sent and true is returned.
            if (aBootVersionInDevice == null || !isBootUpToDate) {
                aLogger.debug("Updating boot...");
                sendDFUFile(aChannel, aServiceConfig, aDFUProtocol, aBootFile);
                isBootUpdated = true;
            } else {
                aLogger.debug("Boot already up-to-date and will not be updated");
            }
        } else {
            // Without a boot file the method returns false and sends nothing.
            aLogger.debug("No boot available in service");
        }

        return isBootUpdated;
    }


    @Override
    public void storeStatisticsBefore(ExecutingContext aContext) {
        aLogger.debug("Saving statistics before flash");
        aStatisticsUtils.storeStatisticsBefore(aContext);
        aLogger.debug("Statistics saved");
    }

    @Override
    public void storeStatisticsAfter(ExecutingContext aContext, TessFile aAppSwFile) {
        aLogger.debug("Saving statistics after flash");
        aStatisticsUtils.storeStatisticsAfter(aContext, aAppSwFile);
        aLogger.debug("Statistics saved");
    }

    /**
     * Handles a null file by logging a fixed message instead of the file details.
     */
    private void logFileInfo(TessFile aFile) {
        String infoMessage = "File reference is null, could not log info about file";
        if (aFile != null) {
            infoMessage = "File name: " + aFile.getFileName();
            infoMessage += ", version: " + aFile.getVersion();
            infoMessage += ", file size: " + aFile.getFileSize();
        }
        aLogger.debug(infoMessage);
    }
}
