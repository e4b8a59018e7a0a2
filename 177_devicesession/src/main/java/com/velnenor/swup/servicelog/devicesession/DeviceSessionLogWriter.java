package com.velnenor.swup.servicelog.devicesession;

import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Implementation of the ServiceLogWriter with the DeviceSessionLog format according to
 * IT&D/Servicecenter requirements.
 */
public class DeviceSessionLogWriter implements ServiceLogWriter {

    /**
     * The prefix for the temporary file.
     */
    private static final String TEMPFILE_PREFIX = "devicesessionlog";

    /**
     * The suffix for the temporary file.
     */
    private static final String TEMPFILE_SUFFIX = ".tmp";

    /**
     * The attribute name for the root tag when writing a log file.
     */
    private static final String ATTRIBUTE_ROOT = "UNIT";

    /**
     * The attribute value for not available.
     */
    private static final String VALUE_NA = "NA";

    /**
     * The attribute name for the header.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /** {@inheritDoc} */
    public File createFile(ServiceLog aServiceLog, String aOutputPath) throws IOException {

        // Build the file name
        // SOMC_<IMEI>_<DATETIME>_<RESULT>.xml
        String vImei = (String) aServiceLog.get(DeviceSessionLog.ENTRY_IMEI).getValue();
        // A null IMEI value becomes "N/A", whose slash the replace below removes, giving "NA" in
        // the file name. A missing IMEI entry fails earlier on get(...).getValue().
        String vImeiStr = (vImei == null) ? "N/A" : vImei;

        // Replace slash characters with nothing to make the file
        // end up in the same output directory as it was started
        String filename = DeviceSessionLog.FILENAME_PREFIX + "_" + vImeiStr + "_"
                + aServiceLog.get(DeviceSessionLog.ENTRY_TIMESTAMP).getValue() + "_"
                + aServiceLog.get(DeviceSessionLog.ENTRY_RESULT).getValue()
                + DeviceSessionLog.FILE_EXTENSION;
        // Removes every slash so no part of the name can create a subdirectory. For example, IMEI
        // "N/A", timestamp 20240101120000 and result PASS give SOMC_NA_20240101120000_PASS.xml.
        filename = filename.replaceAll("/", "");

        // Create the file and directory if they do not already exist
        File vFile = new File(aOutputPath, filename);
        // An existing file is returned as is and is not truncated here. getParentFile() is
        // non-null because the file is always built with a parent path argument.
        if (!vFile.exists()) {
            vFile.getParentFile().mkdirs();
            vFile.createNewFile();
        }

        return vFile;
    }

    /** {@inheritDoc} */
    public void write(ServiceLog aServiceLog, OutputStream aOutputStream) throws IOException {

        if (aServiceLog == null) {
            throw new IllegalArgumentException("Service log cannot be null");
        }

        if (aOutputStream == null) {
            throw new IllegalArgumentException("Output stream cannot be null");
        }

        // Make sure these are initialized to null
        FileWriter vFileWriter = null;
        BufferedWriter vBufferedWriter = null;

        // Create a temporary file
        File vFile = File.createTempFile(TEMPFILE_PREFIX, TEMPFILE_SUFFIX);

        // Create the writer on top of the file
        vFileWriter = new FileWriter(vFile);
        vBufferedWriter = new BufferedWriter(vFileWriter);

        // The header declares UTF-8, but FileWriter uses the platform default charset, so
        // non-ASCII values are only correct where that default is UTF-8.
        vBufferedWriter.write(HEADER);
        vBufferedWriter.newLine();

        // Write log start tag
        vBufferedWriter.write('<' + ATTRIBUTE_ROOT + '>');

        Enumeration<ServiceLogEntry> vEntries = aServiceLog.entries();
        while (vEntries.hasMoreElements()) {
            // Get the current service log entry
            ServiceLogEntry vEntry = vEntries.nextElement();

            // Write it to the file
            if (vEntry.isVisible()) {
                // Names and values go out verbatim, without XML escaping, so a value containing
                // '<' or '&' produces malformed XML.
                writeLogEntry(vEntry.getName(), vEntry.getValue(), vBufferedWriter);
            }
        }

        vBufferedWriter.newLine();
        vBufferedWriter.write('<' + "/" + ATTRIBUTE_ROOT + '>');
        vBufferedWriter.newLine();

        // The buffer must be flushed and the file closed before it is reopened for copying below,
        // or the copy would miss the tail of the document.
        vBufferedWriter.flush();
        vBufferedWriter.close();
        vBufferedWriter = null;

        // Close the writer to finish the file
        vFileWriter.close();
        vFileWriter = null;

        // Write the temporary file to the output stream
        StreamUtils.inputToOutput(new FileInputStream(vFile), aOutputStream, 500, true);
        vFile.delete();
    }

    /**
     * Method for writing one single node to the file.
     *
     * @param aValueName the name of the node to be written to the file
     * @param aValue the value of the node to be written to the file
     * @param aBufferedWriter the writer currently used
     * @throws IOException if it is not possible to write the node to the file
     */
    private void writeLogEntry(String aValueName, Object aValue, BufferedWriter aBufferedWriter)
            throws IOException {
        // A null value is written as "NA", so an empty element is never produced for a missing
        // value.
        String vValue = VALUE_NA;

        if (aValue != null) {
            vValue = aValue.toString();
        }

        aBufferedWriter.newLine();
        // Each entry goes on its own line, indented four spaces under the root element.
        aBufferedWriter.write("    <" + aValueName + '>' + vValue + "</" + aValueName + '>');
    }
}
