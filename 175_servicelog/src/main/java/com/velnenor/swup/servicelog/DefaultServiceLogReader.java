package com.velnenor.swup.servicelog;

import com.velnenor.swup.servicelog.api.ServiceLog;
import com.velnenor.swup.servicelog.api.ServiceLogReadException;
import com.velnenor.swup.servicelog.api.ServiceLogReader;

import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;

/**
 * Default implementation of the ServiceLogReader interface.
 * <p />
 * Reads service log entries from an input stream and applies them to a ServiceLog structure.
 */
public class DefaultServiceLogReader implements ServiceLogReader
{
    /**
     * Reads Service log data from an InputStream.
     *
     * @param source The source stream to read from
     *
     * @return A {@link ServiceLog} object with all entries read from the
     *         stream
     *
     * @throws IllegalArgumentException when source is null
     * @throws ServiceLogReadException  if the read operation fails
     */
    public ServiceLog read(InputStream source) throws ServiceLogReadException
    {
        if (source == null)
        {
            throw new IllegalArgumentException("Source stream cannot be null");
        }

        Scanner iterator = new Scanner(source);
        // The delimiter is the platform line separator, so a log written on a system with a
        // different separator may not split into rows as expected.
        iterator.useDelimiter(System.getProperty("line.separator"));

        try
        {
            // Only the first row is parsed and any further rows are ignored. An empty stream makes
            // next throw, and that is reported as a read failure.
            return parseRow(iterator.next());
        }
        catch (NoSuchElementException exception)
        {
            throw new ServiceLogReadException("Failed to scan log source", exception);
        }
        finally
        {
            iterator.close();
        }
    }

    /**
     * Parses a delimited service log row from the log source
     *
     * @param row the row to parse and create a ServiceLog structure out of
     *
     * @return a filled in {@link ServiceLog} object
     *
     * @throws ServiceLogReadException if the parsing fails
     */
    private DefaultServiceLog parseRow(String row) throws ServiceLogReadException
    {
        DefaultServiceLog serviceLog = new DefaultServiceLog();

        // StringTokenizer treats each character of the separator as a delimiter. Trimmed, the
        // separator leaves only ",", so any value that contains a comma is split into separate
        // tokens. Empty tokens are skipped.
        StringTokenizer tokens = new StringTokenizer(row, serviceLog.getEntrySeparator().trim());

        while (tokens.hasMoreElements())
        {
            String token = tokens.nextToken().trim();

            // A repeated name in the row replaces the earlier entry, so the last occurrence wins.
            serviceLog.add(parseEntry(token));
        }

        return serviceLog;
    }

    /**
     * Parses a single row entry and generates a {@link DefaultServiceLogEntry} object with a
     * corresponding name and value pair from the row entry
     *
     * @param row the entry row to parse
     *
     * @return a new {@link DefaultServiceLogEntry} object
     *
     * @throws ServiceLogReadException if parsing fail
     */
    private DefaultServiceLogEntry parseEntry(String row) throws ServiceLogReadException
    {
        if (!row.contains("="))
        {
            throw new ServiceLogReadException("Format error, entry missing name value separator ('='): " + row);
        }

        Scanner split = new Scanner(row);
        split.useDelimiter("=");

        try
        {
            // Splits on every "=", so "A=b=c" yields name "A" and value "b" and the rest is
            // dropped. "A=" has no second token, so the NoSuchElementException from next reaches
            // the caller unwrapped.
            String name = split.next();
            String value = split.next();

            return new DefaultServiceLogEntry(name, value);
        }
        finally
        {
            // Release the scanner
            split.close();
        }
    }
}
