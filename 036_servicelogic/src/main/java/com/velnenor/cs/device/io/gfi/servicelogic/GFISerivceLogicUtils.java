/*
 * Holds the device steps shared by GFISU and GFISUCR; each step takes the protocol and reads the
 * channel from the execution context. Flashing walks the zip entries, opening a flash stream for
 * each, writing its bytes in chunks of the size the device returns, then closing the stream.
 * Shutdown polls the device until it reports no work left and mirrors that into the progress.
 * Statistics recording swallows its own errors. The class keeps no per-call state, only a static
 * logger.
 */
package com.velnenor.cs.device.io.gfi.servicelogic;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.sonyericsson.cs.ma.tess.api.statistics.StatisticsUtil;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.WorkProgress;
import com.velnenor.cs.device.io.gfi.GFIProtocol;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class GFISerivceLogicUtils {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    public void storeStatisticsAfter(StatisticsUtil statistics,
            TessFile appSwZipFile) {
        String product;
        try {
            // Any exception while reading the file's Id or version, or while storing, is only
            // logged, so callers carry on.
            product = appSwZipFile.getProperty("Id");
            String version = appSwZipFile.getVersion();

            StatisticsUtil.SoftwareComponent sw0 = StatisticsUtil.SoftwareComponent.SW1;
            statistics.storeSoftwareAfter(sw0, product, version);
        } catch (Exception e) {
            aLogger.info("Saving statistics failed: " + e.getMessage());
        }

    }

    public void shutdown(ExecutingContext context, WorkProgress progress,
            GFIProtocol protocol) throws IOException {
        GenericChannel channel = context.getChannel();
        // The protocol reports the remaining shutdown work in percent; poll until none is left
        int percentLeft = protocol.shutdown(channel);
        while (percentLeft != 0) {
            aLogger.info("Shutting down, work left: " + percentLeft + "%");
            percentLeft = protocol.shutdown(channel);
            // Progress is 100 minus the work left, so a report of 30 sets 70. A first report of 0
            // skips the loop and goes straight to 100.
            progress.setTotalWorked(100 - percentLeft);
        }
        progress.setTotalWorked(100);
    }

    public void sendAPPSWZipFile(ExecutingContext context,
            ZipInputStream zipInput,
            GFIProtocol protocol)
            throws IOException {

        GenericChannel channel = context.getChannel();
        // The same stream index, 1, is passed for every entry.
        int streamIndex = 1;
        ZipEntry entry = zipInput.getNextEntry();
        while (entry != null) {
            aLogger.info("Flashing file: " + entry.getName());
            // The device answers with the chunk size flashFile must use for this entry.
            int buffSize = protocol.openFlashStream(channel, streamIndex);

            aLogger.info("Using buffer size: " + buffSize);
            // ZipInputStream reads stop at the end of the current entry, so flashFile sends
            // exactly this entry's bytes.
            flashFile(channel, zipInput, buffSize, protocol);
            aLogger.info("Flashing of file completed");

            protocol.closeFlashStream(channel);
            aLogger.info("Looking for next file in zip");
            entry = zipInput.getNextEntry();
        }
        aLogger.info("No more files in zip");
        zipInput.closeEntry();
    }

    public void eraseUserData(ExecutingContext context, GFIProtocol protocol)
            throws IOException {
        protocol.eraseUserData(context.getChannel());

    }

    private void flashFile(GenericChannel channel, InputStream file,
            int bufferSize, GFIProtocol protocol) throws IOException {
        byte[] buffer = new byte[bufferSize];

        int filledLength = StreamUtils.fillArray(file, buffer);
        // Loops while each fill is full and reuses the same array for every write. A short or
        // empty fill ends the loop, so an entry whose length is an exact multiple of the size gets
        // no extra write below.
        while (filledLength == bufferSize) {
            protocol.writeFlashStream(channel, buffer);
            filledLength = StreamUtils.fillArray(file, buffer);
        }

        if (filledLength > 0) {
            // Only the filled part of the buffer is sent; with size 4 and 6 bytes, the second
            // write carries the 2 new bytes.
            protocol.writeFlashStream(channel, Arrays.copyOf(buffer, filledLength));
        }
    }
}
