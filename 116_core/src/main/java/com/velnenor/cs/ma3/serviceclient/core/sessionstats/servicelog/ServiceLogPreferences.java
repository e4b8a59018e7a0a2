package com.velnenor.cs.ma3.serviceclient.core.sessionstats.servicelog;

import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.uac.UACHelper;

import java.io.File;

/**
 * This class contains the constants for the log
 */
public final class ServiceLogPreferences {

    private ServiceLogPreferences() {
    }
    
    private static final String QUALIFIER = "service.statistics";
    /**
     * Computed once, when the class loads, from the application data path; it does not follow
     * later changes to that path.
     */
    private static final String DEFAULT_LOG_PATH = UACHelper.getInstance().getAppDataPath()
            + File.separator + "log" + File.separator + "service";
    /**
     * The file key's default is a full path under DEFAULT_LOG_PATH, and getLogPath in
     * ServiceLogger uses it directly as the file to open.
     */
    private static final String DEFAULT_LOG_FILE = DEFAULT_LOG_PATH
            + File.separator + "service.log";
   
    
    /** 
     * Use this value to enable service statistics logging.
     */
    public static final PreferenceKey<Boolean> SERVICE_STATISTICS_ENABLED = 
            new PreferenceKey<Boolean>(QUALIFIER, "enabled", false, PreferenceKey.ScopeType.DEFAULT);

    /** 
     * Use this to set the path for the service log file.
     */
    public static final PreferenceKey<String> SERVICE_STATISTICS_LOCATION = 
            new PreferenceKey<String>(QUALIFIER, "log.path", DEFAULT_LOG_PATH, PreferenceKey.ScopeType.DEFAULT);
    
    /** 
     * Use this to set the file name of the service log file.
     */
    public static final PreferenceKey<String> SERVICE_STATISTICS_FILE = 
            new PreferenceKey<String>(QUALIFIER, "log.file", DEFAULT_LOG_FILE, PreferenceKey.ScopeType.DEFAULT);
    
    /** 
     * Use this value to set the number of days to keep statistics entries.
     */
    public static final PreferenceKey<Integer> SERVICE_STATISTICS_STORAGE_DAYS = 
            new PreferenceKey<Integer>(QUALIFIER, "statistics.storage.days", 60, PreferenceKey.ScopeType.DEFAULT);
    
}
