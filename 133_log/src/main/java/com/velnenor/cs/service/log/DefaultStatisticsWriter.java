/*
 * Serialises a statistics log as one text line: each entry becomes name, separator and value,
 * joined by the log's entry separator and written to the stream as default-charset bytes.
 */
package com.velnenor.cs.service.log;

import com.velnenor.cs.stats.log.StatisticsEntry;
import com.velnenor.cs.stats.log.StatisticsLog;
import com.velnenor.cs.stats.log.StatisticsWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Enumeration;

/**
 * The default writer for writing statistics logs to output streams.
 */
public class DefaultStatisticsWriter implements StatisticsWriter {
    public void write(final StatisticsLog log, final OutputStream dst) throws IOException {
        if (log == null) {
            throw new IllegalArgumentException("log cannot be null");
        }
        if (dst == null) {
            throw new IllegalArgumentException("destination stream cannot be null");
        }
        Enumeration<?> namesList = log.list();
        StringBuilder sb = new StringBuilder();

        // The output starts with the line separator, so entries a=1 and b=2 with the default log
        // come out as a separator followed by "a=1, b=2".
        sb.append(System.getProperty("line.separator"));
        while (namesList.hasMoreElements()) {

            StatisticsEntry entry = log.get("" + namesList.nextElement());
            if (entry != null) {
                sb.append("" + entry.getName());
                sb.append("" + entry.getNameValueSeparator());
                sb.append("" + entry.getValue());

                // No entry separator follows the last listed name.
                if (namesList.hasMoreElements()) {
                    sb.append(log.getEntrySeparator());
                }
            }
        }
        // The bytes use the platform default charset and are written in a single call; the stream
        // is neither flushed nor closed here.
        ByteBuffer byteBuffer = ByteBuffer.wrap(sb.toString().getBytes());
        dst.write(byteBuffer.array());
    }

}
