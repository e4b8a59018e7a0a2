package com.velnenor.swup.servicelog.devicesession.att;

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
 * Implementation of the ServiceLogWriter with the DeviceSessionLog format according to ATT.
 */
public class ATTDeviceSessionLogWriter implements ServiceLogWriter {

    /**
     * The prefix for the temporary file.
     */
    private static final String TEMPFILE_PREFIX = "attdevicesessionlog";

    /**
     * The suffix for the temporary file.
     */
    private static final String TEMPFILE_SUFFIX = ".tmp";

    /**
     * The attribute name for the root tag when writing a log file.
     */
    private static final String ATTRIBUTE_ROOT = "REFLASH";

    /**
     * The attribute name for the body tag when writing a log file.
     */
    private static final String ATTRIBUTE_BODY = "UNIT";


    /**
     * The attribute value for not available.
     */
    private static final String VALUE_NA = "";

    /**
     * The attribute name for the header.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";


    /** {@inheritDoc} */
    public File createFile(final ServiceLog aServiceLog, final String aOutputPath)
            throws IOException {

        // Build the file name according to ATT style
        // SONYERICSSON_<ESN>_<DATETIME><first letter of RESULT>.xml
        StringBuilder buffer = new StringBuilder();
        buffer.append(ATTDeviceSessionLog.FILENAME_PREFIX);
        buffer.append('_');
        // ESN, TIMESTAMP and RESULT entries must all be present, or get(...) returns null and this
        // throws. A null ESN value is appended as the text "null".
        buffer.append(aServiceLog.get(ATTDeviceSessionLog.ENTRY_ESN).getValue());
        buffer.append('_');
        buffer.append(aServiceLog.get(ATTDeviceSessionLog.ENTRY_TIMESTAMP).getValue());
        // Only the first character of the result is kept, so PASS becomes P and FAIL becomes F.
        // The timestamp is not followed by an underscore: 20240101120000 with PASS gives
        // ..._20240101120000P.xml. An empty result string throws StringIndexOutOfBoundsException,
        // while a null value becomes "null" and gives 'n'.
        buffer.append(String.valueOf(aServiceLog.get(ATTDeviceSessionLog.ENTRY_RESULT).getValue())
                .substring(0, 1));
        buffer.append(ATTDeviceSessionLog.FILE_EXTENSION);


        // Replace slash characters with nothing to make the file
        // end up in the same output directory as it was started
        String filename = buffer.toString();
        // Removes slashes so values cannot redirect the file into another directory under the
        // output path.
        filename = filename.replaceAll("/", "");

        // Create the file and directory if they do not already exist
        File file = new File(aOutputPath, filename);

        // An existing file with the same name is reused without being cleared.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        return file;
    }

    /** {@inheritDoc} */
    public void write(final ServiceLog aServiceLog, final OutputStream aOutputStream)
            throws IOException {

        if (aServiceLog == null) {
            throw new IllegalArgumentException("Service log cannot be null");
        }

        if (aOutputStream == null) {
            throw new IllegalArgumentException("Output stream cannot be null");
        }

        // Make sure these are initialized to null
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        // Create a temporary file
        File file = File.createTempFile(TEMPFILE_PREFIX, TEMPFILE_SUFFIX);

        // Create the writer on top of the file
        fileWriter = new FileWriter(file);
        bufferedWriter = new BufferedWriter(fileWriter);

        // The header claims UTF-8, while FileWriter writes in the platform default charset.
        bufferedWriter.write(HEADER);
        bufferedWriter.newLine();

        // Write root start tag
        bufferedWriter.write('<' + ATTRIBUTE_ROOT + '>');
        // Unlike the base format, entries are nested two levels deep: the root element, then a
        // four-space-indented body element.
        bufferedWriter.newLine();

        // Write body start tag
        bufferedWriter.write("    <" + ATTRIBUTE_BODY + '>');

        Enumeration<ServiceLogEntry> entries = aServiceLog.entries();
        while (entries.hasMoreElements()) {
            // Get the current service log entry
            ServiceLogEntry entry = entries.nextElement();

            // Write it to the file
            if (entry.isVisible()) {
                // Entry text is written without XML escaping.
                writeLogEntry(entry.getName(), entry.getValue(), bufferedWriter);
            }
        }

        bufferedWriter.newLine();
        bufferedWriter.write("    </" + ATTRIBUTE_BODY + '>');
        bufferedWriter.newLine();
        bufferedWriter.write('<' + "/" + ATTRIBUTE_ROOT + '>');
        bufferedWriter.newLine();

        // Flushing and closing must finish before the temporary file is read back, otherwise
        // buffered content is lost from the copy.
        bufferedWriter.flush();
        bufferedWriter.close();
        bufferedWriter = null;

        // Close the writer to finish the file
        fileWriter.close();
        fileWriter = null;

        // Write the temporary file to the output stream
        StreamUtils.inputToOutput(new FileInputStream(file), aOutputStream, 500, true);
        file.delete();
    }

    /**
     * Method for writing one single node to the file.
     *
     * @param aValueName the name of the node to be written to the file
     * @param aValue the value of the node to be written to the file
     * @param aBufferedWriter the writer currently used
     * @throws IOException if it is not possible to write the node to the file
     */
    private void writeLogEntry(final String aValueName, final Object aValue,
            final BufferedWriter aBufferedWriter) throws IOException {
        // A null value is written as an empty string here, giving an empty element such as
        // <ESN></ESN>, unlike "NA" in the base writer.
        String valueStr = VALUE_NA;

        if (aValue != null) {
            valueStr = aValue.toString();
        }

        aBufferedWriter.newLine();
        // The eight-space indent places each entry one level inside the body element.
        aBufferedWriter.write("        <" + aValueName + '>' + valueStr + "</" + aValueName
                + '>');
    }
}
