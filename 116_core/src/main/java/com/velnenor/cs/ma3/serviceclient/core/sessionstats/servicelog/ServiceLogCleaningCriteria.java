/*
 * Decides whether a log file needs cleaning. shouldClean gets the file from the Cleanable through
 * getAdapter, collects every timestamp found in it and answers true as soon as one lies before the
 * cutoff of now minus the configured days. A Cleanable with no file, or an empty file, is answered
 * false without reading. A file that cannot be opened or a timestamp that does not parse becomes a
 * CleaningException.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog;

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
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceLogCleaningCriteria implements CleaningCriteria {

    private DateFormat aDateFormat;
    private int aDeleteEntriesAfterDays;

    /**
     * Days must be at least 1, so the cutoff always lies in the past; zero or a negative value
     * fails with IllegalArgumentException.
     */
    public ServiceLogCleaningCriteria(DateFormat dateFormat, int deleteEntriesAfterDays) {
        if (dateFormat == null) {
            throw new IllegalArgumentException("Date format cannot be null");
        }
        
        if (deleteEntriesAfterDays < 1) {
            throw new IllegalArgumentException("Entries age criteria must be greater than 0");
        }
        
        aDateFormat = dateFormat;
        aDeleteEntriesAfterDays = deleteEntriesAfterDays;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean shouldClean(Cleanable cleanable) throws CleaningException {
        if (cleanable == null) {
            throw new IllegalArgumentException("Cleanable cannot be null");
        }
        
        Object file = cleanable.getAdapter(File.class);
        if (file == null) {
            return false;
        }
        File logFile = (File) file;
        // An empty file cannot hold old entries, so it is answered false without opening a
        // scanner.
        if (logFile.length() == 0) {
            return false;
        }

        try {
            
            /** Load the list of all service call time stamps. */
            List<Date> listTimeStampDates = loadTimeStampList(logFile);
            
            /** Analyse the time stamp dates. */
            Calendar deletionDateCal = Calendar.getInstance();
            // With 60 days the cutoff is now minus 60 days at the current time of day; one
            // timestamp from 61 days ago is enough to return true, even if all the others are
            // recent.
            deletionDateCal.add(Calendar.DATE, -aDeleteEntriesAfterDays);

            for (Date tsd : listTimeStampDates) {
                Calendar timeStampCal = Calendar.getInstance();
                timeStampCal.setTime(tsd);
                
                if (timeStampCal.before(deletionDateCal)) {
                    return true;
                }
            }
        } catch (FileNotFoundException fnfe) {
            throw new CleaningException("Failed to find service log: " + fnfe.getMessage(), fnfe);
        } catch (ParseException pe) {
            throw new CleaningException("Failed to parse service log: " + pe.getMessage(), pe);
        }

        return false;
    }
    
    
    /**
     * @param logFile
     * @return the list of all detected time stamps.
     */
    private List<Date> loadTimeStampList(File logFile) throws FileNotFoundException, ParseException {
        // Every match on every line is parsed, not just the first; unlike the per-line test in
        // ServiceLogCleanable, one parse failure aborts the whole load with a ParseException.
        List<Date> listTimeStampDates = new ArrayList<>();
        
        Scanner scanner = new Scanner(logFile);
        String line;
        while (scanner.hasNextLine()) { 
            line = scanner.nextLine();

            // Look for a time stamp in each row of the log file.
            Pattern timeStampPattern = Pattern.compile("[0-9-]* [0-2][0-9]:[0-5][0-9]:[0-5][0-9]");
            Matcher timeStampMatcher = timeStampPattern.matcher(line);
            while (timeStampMatcher.find()) {
                String timeStamp = timeStampMatcher.group();
                listTimeStampDates.add(aDateFormat.parse(timeStamp));
            }
        }
        scanner.close();

        return listTimeStampDates;
    }
}
