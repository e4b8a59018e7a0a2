package com.velnenor.swup.servicelog;

import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogEntry;
import com.velnenor.swup.servicelog.api.ServiceLogWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;

/**
 * Default implementation of the ServiceLogWriter interface. Writes a ServiceLog object to an output-stream.
 * <p />
 * Writes a service log to an output stream in text format.
 */
public class DefaultServiceLogWriter implements ServiceLogWriter
{
    /**
     * Creates a file. The created file might be a different file / format than the source serviceLog, since
     * this has not to be, and is likely, a different representation of the log than the source.
     * <p />
     * This implementation will by default create and return the file (which may already exist) at the path
     * provided.
     *
     * @param serviceLog The original log to write to file
     * @param directory The path of the file to create.
     *
     * @return The File at the given path
     *
     * @throws IOException if failing to write to destination
     */
    public File createFile(ServiceLog serviceLog, String directory) throws IOException
    {
        File file = new File(directory);

        if (!file.exists())
        {
            File parent = file.getParentFile();
            if (parent != null)
            {
                parent.mkdirs();
            }
            // The file is only created, never written here. Writing the log to it is left to the
            // caller. An existing file is returned as is.
            file.createNewFile();
        }

        return file;
    }

    /**
     * Writes Service log data to an OutputStream.
     *
     * @param serviceLog the Service Log to be written to output stream
     * @param outStream the output stream to write to
     * @throws IOException if failing to write to destination
     */
    public void write(ServiceLog serviceLog, OutputStream outStream) throws IOException
    {
        if (serviceLog == null)
        {
            throw new IllegalArgumentException("Service log cannot be null");
        }
        else if (outStream == null)
        {
            throw new IllegalArgumentException("Output stream cannot be null");
        }

        Enumeration<String> entryNames = serviceLog.list();

        StringBuilder log = new StringBuilder();

        // The output starts with a line separator, so each log is appended on its own line.
        log.append(System.getProperty("line.separator"));

        while (entryNames.hasMoreElements())
        {
            String entryName = entryNames.nextElement();
            ServiceLogEntry entry = serviceLog.get(entryName);

            if (entry != null && entry.isVisible())
            {
                log.append(entry.getName()).append(entry.getNameValueSeparator()).append(entry.getValue());

                // Checks for more names, not more visible entries. When the last entries are
                // hidden, the output ends with a trailing separator.
                if (entryNames.hasMoreElements())
                {
                    log.append(serviceLog.getEntrySeparator());
                }
            }
        }

        // Encoded with the platform default charset. The stream is neither flushed nor closed
        // here.
        outStream.write(ByteBuffer.wrap(log.toString().getBytes()).array());
    }
}
