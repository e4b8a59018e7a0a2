/*
 * Turns a device session statistics log into a small XML document: a header line, then a UNIT root
 * element with one indented child element per entry in a fixed order. write renders the whole
 * document into a temporary file and closes it. It then copies that file to the caller's stream
 * through StreamUtils and deletes the temporary file. Each value passes through writeLogEntry,
 * which writes "NA" for null and escapes markup characters. The entry names are the constants
 * published by DeviceSessionLog, so both classes must agree on them.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.devicesessionlog;

import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.stats.log.StatisticsLog;
import com.velnenor.cs.stats.log.StatisticsWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation responsible for creating an xml log for device related properties
 */
public class DeviceSessionLogWriter implements StatisticsWriter {

    /**
     * Name parts for the temporary file that holds the document until it is copied to the target
     * stream.
     */
    private static final String TEMPFILE_PREFIX = "devicesessionlog";
    private static final String TEMPFILE_SUFFIX = ".tmp";

    private static final String ATTRIBUTE_UNIT = "UNIT";
    private static final String ATTRIBUTE_VENDOR = "VENDOR";
    /**
     * Written into every document as fixed elements, whatever the log contains.
     */
    private static final String VALUE_VENDOR = "Sony Ericsson";
    private static final String ATTRIBUTE_APPLICATION = "APPLICATION";
    private static final String VALUE_APPLICATION = "Emma";
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    @Override
    public void write(StatisticsLog log, OutputStream stream) throws IOException {
        // Both argument checks throw unchecked exceptions before any temporary file is created.
        if (log == null) {
            throw new IllegalArgumentException("Device session log cannot be null");
        }

        if (stream == null) {
            throw new IllegalArgumentException("Log destination stream cannot be null");
        }

        File tmp = null;
        FileInputStream fis = null;
        FileWriter writer = null;
        BufferedWriter xmlWriter = null;
        // Created in the default temporary directory. Building the whole document here means the
        // target stream only receives data once rendering has succeeded.
        tmp = File.createTempFile(TEMPFILE_PREFIX, TEMPFILE_SUFFIX);
        writer = new FileWriter(tmp);
        xmlWriter = new BufferedWriter(writer);

        xmlWriter.write(HEADER);
        xmlWriter.newLine();
        // The root tag stays on the header's next line; each entry begins with a newline, so every
        // element sits on its own line indented by two spaces.
        xmlWriter.write("<" + ATTRIBUTE_UNIT + ">");
        writeLogEntry(ATTRIBUTE_APPLICATION, VALUE_APPLICATION, xmlWriter);
        writeLogEntry(ATTRIBUTE_VENDOR, VALUE_VENDOR, xmlWriter);
        // Every log.get call assumes the entry was added, except DOMAIN_ID and SERVICE_ID, which
        // DeviceSessionLog omits for non-legacy services and are written as NA when absent.
        writeLogEntry(DeviceSessionLog.ENTRY_IMEI, log.get(DeviceSessionLog.ENTRY_IMEI).getValue(),
                xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_MEID, log.get(DeviceSessionLog.ENTRY_MEID).getValue(),
                xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_TIMESTAMP,
                log.get(DeviceSessionLog.ENTRY_TIMESTAMP).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_RESULT,
                log.get(DeviceSessionLog.ENTRY_RESULT).getValue(), xmlWriter);
        // This entry can be missing from the log, so the null check lets writeLogEntry substitute
        // NA.
        writeLogEntry(DeviceSessionLog.ENTRY_DOMAIN_ID,
                log.get(DeviceSessionLog.ENTRY_DOMAIN_ID) != null
                        ? log.get(DeviceSessionLog.ENTRY_DOMAIN_ID).getValue() : null, xmlWriter);
        // Same null handling as DOMAIN_ID.
        writeLogEntry(DeviceSessionLog.ENTRY_SERVICE_ID,
                log.get(DeviceSessionLog.ENTRY_SERVICE_ID) != null
                        ? log.get(DeviceSessionLog.ENTRY_SERVICE_ID).getValue() : null, xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_USER_ID,
                log.get(DeviceSessionLog.ENTRY_USER_ID).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_MODEL, log.get(DeviceSessionLog.ENTRY_MODEL)
                .getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_MSN, log.get(DeviceSessionLog.ENTRY_MSN).getValue(),
                xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_SALES_ITEM, log.get(DeviceSessionLog.ENTRY_SALES_ITEM)
                .getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_USB_PORT,
                log.get(DeviceSessionLog.ENTRY_USB_PORT).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_SERVICE_TYPE,
                log.get(DeviceSessionLog.ENTRY_SERVICE_TYPE).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_APPSW_BEFORE,
                log.get(DeviceSessionLog.ENTRY_APPSW_BEFORE).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_APPSW_TARGET,
                log.get(DeviceSessionLog.ENTRY_APPSW_TARGET).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_APPSW_AFTER,
                log.get(DeviceSessionLog.ENTRY_APPSW_AFTER).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_CDF_BEFORE,
                log.get(DeviceSessionLog.ENTRY_CDF_BEFORE).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_CDF_TARGET,
                log.get(DeviceSessionLog.ENTRY_CDF_TARGET).getValue(), xmlWriter);
        writeLogEntry(DeviceSessionLog.ENTRY_CDF_AFTER,
                log.get(DeviceSessionLog.ENTRY_CDF_AFTER).getValue(), xmlWriter);

        // The closing root tag goes on its own line, followed by a trailing newline.
        xmlWriter.newLine();
        xmlWriter.write("</" + ATTRIBUTE_UNIT + ">");
        xmlWriter.newLine();
        // Flushing and closing before the read-back ensures all buffered text has reached the
        // temporary file.
        xmlWriter.flush();
        xmlWriter.close();
        xmlWriter = null;
        writer.close();
        writer = null;

        // Copies the finished temporary file to the caller's stream, then removes the temporary
        // file.
        fis = new FileInputStream(tmp);
        StreamUtils.inputToOutput(fis, stream, 500, true);
        tmp.delete();
    }

    private void writeLogEntry(String tagName, Object value, BufferedWriter writer)
            throws IOException {
        // A null value becomes "NA". Other values are converted with toString and escaped, so
        // "a<b" is written as "a&lt;b".
        String valueString = DeviceSessionLog.VALUE_NA;

        if (value != null) {
            valueString = escapeXml(value.toString());
        }

        writer.newLine();
        writer.write("  <" + tagName + ">" + valueString + "</" + tagName + ">");
    }

    /** Escapes characters that would otherwise break the xml element content. */
    private static String escapeXml(String text) {
        // The ampersand must be replaced first; doing it later would turn the freshly written
        // entities into "&amp;lt;" and similar.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
