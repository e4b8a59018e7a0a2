package com.velnenor.cs.ma3.serviceclient.core.sessionstats.cleanup;

import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.Cleanable;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.CleaningCriteria;
import com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog.cleanup.CleaningException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStatisticsCleaningCriteria implements CleaningCriteria {

    private DateFormat aDateFormat;
    private int aDeleteEntriesAfterDays;

    /**
     * Creates a new {@code ServiceStatisticsCleaningCriteria}.
     *
     * @param dateFormat the date format used in the statistics log.
     * @param deleteEntriesAfterDays the number of days an entry must be older
     *        than to be deleted.
     */
    public ServiceStatisticsCleaningCriteria(final DateFormat dateFormat,
            final int deleteEntriesAfterDays) {
        if (dateFormat == null) {
            throw new IllegalArgumentException("date format cannot be null");
        }

        // Zero or negative ages are rejected, so the cutoff always lies at least one day in the
        // past.
        if (deleteEntriesAfterDays < 1) {
            throw new IllegalArgumentException("entries age must be greater than 0");
        }

        aDateFormat = dateFormat;
        aDeleteEntriesAfterDays = deleteEntriesAfterDays;
    }

    /**
     * Inspects the provided {@code cleanable} and returns true if it
     * is a statistics log file that should be cleaned up. In order to do this
     * all log timestamps will be parsed and checked against this objects max age.
     * If the oldest timestamp is older than {@code aDeleteEntriesAfterDays} then it is
     * qualified for clean up and this method will return true.
     *
     */
    @Override
    public boolean shouldClean(final Cleanable objectToClean) throws CleaningException {
        if (objectToClean == null) {
            throw new IllegalArgumentException("cleanable cannot be null");
        }

        final Object object = objectToClean.getAdapter(File.class);
        if (object == null) {
            // Only cleanables that adapt to a File are handled; any other kind is never cleaned.
            return false;
        }

        final File logFile = (File) object;
        // An empty file has no timestamps and is skipped. This also avoids the Scanner, whose
        // next() fails when there is no content.
        if (logFile.length() == 0) {
            return false;
        }

        try {
            final List<Date> timeStampList = loadTimeStampList(logFile);
            final Calendar deleteIfOlderThan = Calendar.getInstance();
            // Cutoff is now minus the configured days; with 30 days and a current time of 10 March
            // 12:00, it is 8 February 12:00.
            deleteIfOlderThan.add(Calendar.DATE, -aDeleteEntriesAfterDays);

            for (final Date date : timeStampList) {
                final Calendar timeStamp = Calendar.getInstance();
                timeStamp.setTime(date);

                // If the time stamp is before the deletion limit then clean.
                if (timeStamp.before(deleteIfOlderThan)) {
                    return true;
                }
            }
        } catch (final FileNotFoundException e) {
            // Checked I/O and parse failures are wrapped in CleaningException for the cleanup
            // framework.
            throw new CleaningException("Failed to find statistics log file: " + e.getMessage(), e);
        } catch (final ParseException e) {
            throw new CleaningException(
                    "Failed to parse statistics log file: " + e.getMessage(), e);
        }
        return false;
    }

    private List<Date> loadTimeStampList(final File logFile) throws
        FileNotFoundException, ParseException {

        final List<Date> timeStampList = new ArrayList<Date>();
        final Scanner scanner = new Scanner(logFile);
        // The \z delimiter reads the whole file as a single token.
        final String fileContent = scanner.useDelimiter("\\z").next();
        final Pattern datePattern = Pattern.compile(
                "[0-9-]* [0-2][0-9]:[0-5][0-9]:[0-5][0-9]");
        final Matcher matcher = datePattern.matcher(fileContent);

        while (matcher.find()) {
            final String timeStamp = matcher.group();
            // A single match that does not parse aborts the whole scan with a ParseException.
            timeStampList.add(aDateFormat.parse(timeStamp));
        }

        return timeStampList;
    }
}
