/*
 * Rewrites a statistics log file so that it keeps only lines whose first timestamp is not older
 * than the cutoff. clean reads every line into memory, filters the lines with isTooOld and then
 * overwrites the same file. getAdapter exposes the file to a CleaningCriteria, such as
 * ServiceStatisticsCleaningCriteria, which decides whether clean should run at all.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.cleanup;

import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.Cleanable;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.CleaningException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStatisticsLogCleanable implements Cleanable {

    private int aCleanAfterDays;
    private DateFormat aServiceStatisticsDateFormat;
    private File aLogFile;

    /**
     * Creates a new {@code ServiceStatisticsLogCleanable}.
     *
     * @param logFile the file to clean.
     * @param serviceStatisticsDateFormat the date format used in the statistics log.
     * @param cleanAfterDays the number of days an entry must be older
     *        than to be deleted.
     */
    public ServiceStatisticsLogCleanable(final File logFile,
            final DateFormat serviceStatisticsDateFormat, final int cleanAfterDays) {
        if (serviceStatisticsDateFormat == null) {
            throw new IllegalArgumentException("format cannot be null");
        }
        if (logFile == null) {
            throw new IllegalArgumentException("log file cannot be null");
        }
        aServiceStatisticsDateFormat = serviceStatisticsDateFormat;
        aLogFile = logFile;
        // cleanAfterDays is not range-checked here; a value of 0 makes the cutoff the current
        // time.
        aCleanAfterDays = cleanAfterDays;
    }

    @Override
    public void clean() throws CleaningException {
        PrintWriter output = null;
        try {
            Scanner input = new Scanner(aLogFile);
            List<String> logLines = new ArrayList<String>();
            List<String> logLinesToKeep = new ArrayList<String>();

            // The whole file is read before any writing, because opening the PrintWriter below
            // truncates the file.
            while (input.hasNextLine()) {
                logLines.add(input.nextLine());
            }

            for (final String line : logLines) {
                if (!isTooOld(line)) {
                    logLinesToKeep.add(line);
                }
            }

            // PrintWriter(File) empties the file and then writes the kept lines with the platform
            // line separator; if every line is too old, the file ends up empty.
            output = new PrintWriter(aLogFile);
            for (final String line : logLinesToKeep) {
                output.println(line);
            }
        } catch (final IOException e) {
            throw new CleaningException(
                    "Failed to clean service statistics log file: " + e.getMessage(), e);
        } finally {
            // Closing in finally flushes the buffered lines and also runs when the rewrite fails.
            if (output != null) {
                output.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(final Class adapter) {
        // Only File.class is supported; any other adapter type gets null, which the criteria
        // treats as not cleanable.
        if (adapter == File.class) {
            return aLogFile;
        } else {
            return null;
        }
    }

    /**
     * Only the first timestamp match on a line counts; lines without a match, or whose match fails
     * to parse, are kept. For example, with 30 days, an entry 31 days old falls before the cutoff
     * and is dropped.
     */
    private boolean isTooOld(final String line) {
        final Pattern datePattern = Pattern.compile(
                "[0-9-]* [0-2][0-9]:[0-5][0-9]:[0-5][0-9]");
        final Matcher matcher = datePattern.matcher(line);
        if (matcher.find()) {
            try {
                Date date = aServiceStatisticsDateFormat.parse(matcher.group());
                Calendar logEntryCal = Calendar.getInstance();
                logEntryCal.setTime(date);
                Calendar cleanAfterCal = Calendar.getInstance();
                // The cutoff is recomputed for each line from the current time, so it can move
                // forward slightly during one clean.
                cleanAfterCal.add(Calendar.DATE, -aCleanAfterDays);
                return logEntryCal.before(cleanAfterCal);
            } catch (final ParseException e) {
                return false;
            }
        }
        return false;
    }
}
