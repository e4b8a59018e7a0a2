/*
 * Records the bytes passing over a channel to a file named in the preferences, but only when the
 * preferences turn this on. startSniffing reads the enabled and hex settings, then recreates the
 * output file and opens a buffered writer on it. sniffWrite and sniffRead each add one line tagged
 * "W: " or "R: ". stopSniffing closes the writer. The enabled flag guards every use of the writer,
 * so startSniffing has to run before the other calls.
 */
package com.velnenor.cs.ma.fc.device.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bytes.ByteUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class that is used to optionally log all of data written to and read from a channel.
 */
public class GenericChannelSniffer {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private BufferedWriter aSniffWriter;

    private boolean aSniffingEnabled;

    private boolean aSniffOutputHexFormat;

    public void startSniffing() {
        USBSnifferPrefsUtil prefsUtil = new USBSnifferPrefsUtil();

        aSniffingEnabled = prefsUtil.isEnabled();
        aSniffOutputHexFormat = prefsUtil.isHexFormat();
        if (aSniffingEnabled) {
            try {
                // Any old output is removed so that each session starts from an empty file.
                if (prefsUtil.getOutputFile().exists()) {
                    prefsUtil.getOutputFile().delete();
                }
                prefsUtil.getOutputFile().createNewFile();
                aSniffWriter = new BufferedWriter(new FileWriter(prefsUtil.getOutputFile()));
            } catch (IOException e) {
                // A setup failure is only logged and turns sniffing off; the channel still opens.
                aLogger.info("Failed to set up USB sniffer log file: " + e);
                aSniffingEnabled = false;
            }
        }
    }

    public void stopSniffing() {
        try {
            if (aSniffingEnabled) {
                aSniffWriter.close();
            }
        } catch (IOException e) {
            aLogger.info("Failed to close USB sniffer log file: " + e);
        }
    }

    public void sniffWrite(byte[] bytes) throws IOException {
        if (aSniffingEnabled) {
            aSniffWriter.write("W: ");
            logBytes(bytes);
        }
    }

    public void sniffRead(byte[] bytes) throws IOException {
        if (aSniffingEnabled) {
            aSniffWriter.write("R: ");
            logBytes(bytes);
        }
    }

    private void logBytes(byte[] bytes) throws IOException {
        if (!aSniffOutputHexFormat) {
            // Without hex, each byte is written as a signed decimal and separated by commas, so
            // {0x0A, 0xFF} gives "10, -1".
            for (int i = 0; i < bytes.length; i++) {
                String sep = i == 0 ? "" : ", ";
                aSniffWriter.write(sep + bytes[i]);
            }
        } else {
            aSniffWriter.write(ByteUtils.encodeHex(bytes));
        }
        aSniffWriter.newLine();
        // Flushing after every record keeps the file complete even if stopSniffing is never
        // called.
        aSniffWriter.flush();
    }

}
