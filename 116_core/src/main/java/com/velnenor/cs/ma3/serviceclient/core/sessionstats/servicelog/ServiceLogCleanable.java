/*
 * Removes old entries from one log file in place. clean reads every line into memory, then
 * rewrites the file with only the non-empty lines whose timestamp is not older than the configured
 * number of days. isTooOld does the age test for each line, and getAdapter lets code that holds
 * only the Cleanable reach the file.
 */
package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog;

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
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceLogCleanable implements Cleanable {

    private int aCleanAfterDays;
    private DateFormat aServiceStatisticsDateFormat;
    private File aLogFile;

    /**
     * Null file or format is rejected, but maxAgeInDays is not range-checked here, so zero or a
     * negative value moves the cutoff to now or into the future.
     */
    public ServiceLogCleanable(File serviceLogFile, DateFormat serviceStatisticsDateFormat, int maxAgeInDays) {
        if (serviceStatisticsDateFormat == null) {
            throw new IllegalArgumentException("Date format cannot be null");
        }
        
        if (serviceLogFile == null) {
            throw new IllegalArgumentException("Service log cannot be null");
        }
        
        aServiceStatisticsDateFormat = serviceStatisticsDateFormat;
        aLogFile = serviceLogFile;
        aCleanAfterDays = maxAgeInDays;
    }
    
    
    @Override
    public void clean() throws CleaningException {
    	Scanner scanner = null;
    	PrintWriter writer = null;
        try {
        	// All lines must be read and the scanner closed before the PrintWriter opens the same
        	// file, because opening it truncates the file to zero length.
        	scanner = new Scanner(aLogFile);

            List<String> lines = new ArrayList<>();
            while (scanner.hasNextLine()) { 
                lines.add(scanner.nextLine());
            }
            scanner.close();
            
        	writer = new PrintWriter(aLogFile);
            Iterator<String> listIt = lines.iterator();
            String line;
            while (listIt.hasNext()) {
                line = listIt.next();
                // Lines with no timestamp, or one that fails to parse, are kept; only empty lines
                // and lines judged too old are dropped.
                if (!isTooOld(line) && !line.isEmpty()) {
                    writer.print(line);
                    // A separator is written only when more input lines follow, so the last kept
                    // line of a fully kept file gets no trailing newline.
                    if (listIt.hasNext()) {
                        writer.println();
                    }
                }
            }

        } catch (IOException e) {
            throw new CleaningException("Failed to clean service log: " + e.getMessage(), e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        	if (writer != null) {
        		writer.close();
        	}
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public Object getAdapter(Class t) {
        if (t == File.class) {
            return aLogFile;
        }
            
        return null;
    }

    private boolean isTooOld(String line) {

    	// Matches a run of digits and dashes, a space and an HH:mm:ss time, such as a yyyy-MM-dd
    	// date followed by a time; only the first match in the line is tested.
    	Pattern timeStampPattern = Pattern.compile("[0-9-]* [0-2][0-9]:[0-5][0-9]:[0-5][0-9]");
    	Matcher timeStampMatcher = timeStampPattern.matcher(line);
    	
    	if (timeStampMatcher.find()) {
	    	try {
	    		String timeStamp = timeStampMatcher.group();
	    		Date logEntryDate = aServiceStatisticsDateFormat.parse(timeStamp);
		    	Calendar logEntryCal = Calendar.getInstance();
		    	logEntryCal.setTime(logEntryDate);
	    		
		    	Calendar deletionDateCal = Calendar.getInstance();
		    	// The cutoff is now minus aCleanAfterDays at the current time of day; with 60
		    	// days, an entry from 61 days ago is before it and dropped, while one from 59 days
		    	// ago is kept.
		    	deletionDateCal.add(Calendar.DATE, -aCleanAfterDays);
		    	
	    		return logEntryCal.before(deletionDateCal);
	    		
	    	} catch (ParseException pe) {
	    		return false;
	    	}
    	}
    	
    	return false;
    }
}
