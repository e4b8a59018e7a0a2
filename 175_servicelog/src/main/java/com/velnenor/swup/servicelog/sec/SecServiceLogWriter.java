package com.velnenor.swup.servicelog.sec;

import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of a service log writer creating service logs strictly formated with tags required specifically
 * for server domain service logs.
 * 
 * @see SecServiceLog
 * @see SecServiceLogEntry
 */
public class SecServiceLogWriter implements ServiceLogWriter
{
    /** The prefix for the temporary file */
    private static final String TEMPFILE_PREFIX = "secservicelog";

    /** The suffix for the temporary file */
    private static final String TEMPFILE_SUFFIX = ".tmp";

    /** The root attribute in service logs of this type */
    private static final String ATTRIBUTE_ROOT = "UnlockResults";

    /** The station attribute in service logs of this type */
    private static final String ATTRIBUTE_BODY_STATION = "UnlockStation";

    /** The device attribute in service logs of this type */
    private static final String ATTRIBUTE_BODY_DEVICE = "Device";

    /** The value to use when a field is not assigned */
    private static final String VALUE_NA = "";

    /** The xml header used in service logs of this type */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    @Override
    public File createFile(ServiceLog serviceLog, String outputDirectory) throws IOException
    {
        // A missing IMEI gives an empty segment, e.g. "IMEI__<timestamp>.xml". A missing
        // TIMESTAMP_FILE entry throws NullPointerException.
        String imei = (serviceLog.get(SecServiceLog.ENTRY_IMEI) != null) ? (String) serviceLog.get(
                SecServiceLog.ENTRY_IMEI).getValue() : VALUE_NA;
        Object timestamp = serviceLog.get(SecServiceLog.ENTRY_TIMESTAMP_FILE).getValue();

        StringBuilder filename = new StringBuilder();
        filename.append(SecServiceLog.FILENAME_PREFIX).append("_").append(imei).append("_").append(timestamp).append(
                SecServiceLog.FILE_EXTENSION);

        // Slashes are not allowed in the file name
        File file = new File(outputDirectory, filename.toString().replaceAll("/", ""));

        if (!file.exists())
        {
            // getParentFile is never null here because the file was built with a parent directory
            // argument.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        return file;
    }

    @Override
    public void write(ServiceLog serviceLog, final OutputStream outStream) throws IOException
    {
        if (serviceLog == null)
        {
            throw new IllegalArgumentException("Service log cannot be null");
        }
        else if (outStream == null)
        {
            throw new IllegalArgumentException("Output stream cannot be null");
        }

        BufferedWriter bufferedWriter = null;
        // The XML is staged in a temp file and then copied to the stream. The temp file is
        // deleted after the copy.
        File tempFile = File.createTempFile(TEMPFILE_PREFIX, TEMPFILE_SUFFIX);

        // FileWriter uses the platform default charset, while the header declares UTF-8. Non-ASCII
        // values are only correct on a platform whose default charset is UTF-8.
        FileWriter fileWriter = new FileWriter(tempFile);
        bufferedWriter = new BufferedWriter(fileWriter);

        bufferedWriter.write(HEADER);
        bufferedWriter.newLine();
        bufferedWriter.write("<" + ATTRIBUTE_ROOT + ">");
        bufferedWriter.newLine();
        // Element order and nesting are fixed. Entries with other names are not written, and the
        // station fields come before the device fields.
        bufferedWriter.write("    <" + ATTRIBUTE_BODY_STATION + ">");

        // Each of these entries must exist, otherwise get returns null and getValue throws. A null
        // value inside an entry is written as an empty element.
        writeLogEntry(SecServiceLog.ENTRY_TIMESTAMP, serviceLog.get(SecServiceLog.ENTRY_TIMESTAMP).getValue(),
                bufferedWriter);
        writeLogEntry(SecServiceLog.ENTRY_STATION_ID, serviceLog.get(SecServiceLog.ENTRY_STATION_ID).getValue(),
                bufferedWriter);
        writeLogEntry(SecServiceLog.ENTRY_USER_ID, serviceLog.get(SecServiceLog.ENTRY_USER_ID).getValue(),
                bufferedWriter);

        bufferedWriter.newLine();
        bufferedWriter.write("    </" + ATTRIBUTE_BODY_STATION + ">");

        bufferedWriter.newLine();
        bufferedWriter.write("    <" + ATTRIBUTE_BODY_DEVICE + ">");

        writeLogEntry(SecServiceLog.ENTRY_OEM, serviceLog.get(SecServiceLog.ENTRY_OEM).getValue(), bufferedWriter);
        writeLogEntry(SecServiceLog.ENTRY_IMEI, serviceLog.get(SecServiceLog.ENTRY_IMEI).getValue(), bufferedWriter);
        writeLogEntry(SecServiceLog.ENTRY_OS_PLATFORM,
                serviceLog.get(SecServiceLog.ENTRY_OS_PLATFORM).getValue(), bufferedWriter);
        writeLogEntry(SecServiceLog.ENTRY_OS_VERSION,
                serviceLog.get(SecServiceLog.ENTRY_OS_VERSION).getValue(), bufferedWriter);
        writeLogEntry(SecServiceLog.ENTRY_OUTCOME, serviceLog.get(SecServiceLog.ENTRY_OUTCOME).getValue(),
                bufferedWriter);

        bufferedWriter.newLine();
        bufferedWriter.write("    </" + ATTRIBUTE_BODY_DEVICE + ">");
        bufferedWriter.newLine();
        bufferedWriter.write("</" + ATTRIBUTE_ROOT + ">");
        bufferedWriter.newLine();

        bufferedWriter.flush();
        bufferedWriter.close();
        bufferedWriter = null;

        fileWriter.close();
        fileWriter = null;
        
        // Copies the temp file to the output in chunks of 500. What the final flag does is decided
        // by StreamUtils.
        FileInputStream inStream = new FileInputStream(tempFile);
        try
        {
            StreamUtils.inputToOutput(inStream, outStream, 500, true);
        }
        finally
        {
            inStream.close();
            tempFile.delete();
        }
    }

    private void writeLogEntry(String name, Object value, BufferedWriter bufferedWriter) throws IOException
    {
        String output;

        if (value != null)
        {
            output = escapeXml(value.toString());
        }
        else
        {
            output = VALUE_NA;
        }

        bufferedWriter.newLine();
        bufferedWriter.write("        <" + name + ">" + output + "</" + name + ">");
    }

    /** Escapes characters that would break the XML element content */
    private static String escapeXml(String text)
    {
        // "&" is escaped first so the ampersands produced by the later replacements are not
        // escaped a second time. Quotes are left as they are, which is acceptable in element
        // content.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
