package com.velnenor.cs.service.log;

import com.velnenor.cs.stats.log.StatisticsLog;
import com.velnenor.cs.stats.log.StatisticsReadException;
import com.velnenor.cs.stats.log.StatisticsReader;

import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * The default reader for parsing an input stream into a StatisticsLog object.
 * It reads the first row delimited by the value of "line.separator" and
 * converts its entries into a StatisticsLog object.
 * 
 */
public class DefaultStatisticsReader implements StatisticsReader {

    /**
     * Default reading of inputstreams into statistics logs. Reads the first row
     * delimited by the value of "line.separator" and parses its entries, which
     * are separated by the log's entry separator.
     * 
     * @param src
     *            - The input stream to be parsed.
     * @return The parsed statistics log.
     */
    public StatisticsLog read(final InputStream src) throws StatisticsReadException {

        if (src == null) {
            throw new IllegalArgumentException("source stream cannot be null");
        }

        Scanner scanner = new Scanner(src);
        // Only the first row is read; with line.separator "\n" a "\r\n" file keeps a trailing
        // carriage return on the last value.
        scanner.useDelimiter(System.getProperty("line.separator"));

        try {
            // A source starting with the separator, as the writer's output does, yields an empty
            // first token that Scanner skips; an empty source throws NoSuchElementException.
            return parseRow(scanner.next());
        } catch (NoSuchElementException noSuchElementEx) {
            throw new StatisticsReadException("Failed to scan log source!", noSuchElementEx);
        }
    }

    private DefaultStatisticsLog parseRow(final String row) throws StatisticsReadException {
        DefaultStatisticsLog log = new DefaultStatisticsLog();

        // Tokenizing on "," alone drops empty tokens, so ",," between entries is tolerated.
        StringTokenizer st = new StringTokenizer(row, log.getEntrySeparator().trim());

        while (st.hasMoreElements()) {
            String token = st.nextToken().trim();
            log.add(parseEntry(token));
        }

        return log;
    }

    private DefaultStatisticsEntry parseEntry(final String entry) throws StatisticsReadException {
        // For "a=b=c" the name is "a" and the value "b"; the rest is dropped. For "a=" the second
        // next() throws NoSuchElementException, which is not caught here.
        if (entry.contains("=") == false) {
            throw new StatisticsReadException(
                    "Format error, missing name value separator (=) for entry: " + entry);
        }

        Scanner st = new Scanner(entry);
        st.useDelimiter("=");

        final String name = st.next();
        final String value = st.next();

        return new DefaultStatisticsEntry(name, value);
    }
}
