package com.velnenor.cs.uac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;

import java.io.File;

/**
 * Contains util methods for helping UAC support.
 */
public final class UACHelper {

    /** Class logger. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Created lazily under the class lock in getInstance, so init runs at most once.
     */
    private static UACHelper aInstance;

    /**
     * Stays false on any OS other than win32 because the group check is skipped there.
     */
    private static boolean aIsUserInAdminGroup;
    private static String aAppDataPath;
    private static String aTempPath;

    /**
     * Private Constructor
     */
    private UACHelper() {
        init();
    }

    /**
     * @return Return a instance of UACHelper
     */
    public synchronized static UACHelper getInstance() {
        if (aInstance == null) {
            aInstance = new UACHelper();
        }
        return aInstance;
    }

    /**
     * Determines the admin group membership and sets up the application data and temp directories.
     */
    private synchronized static void init() {
        final String OS = System.getProperty("osgi.os");

        // The group lookup calls Windows APIs through JNA, so it only runs when the framework
        // reports win32.
        if ("win32".equals(OS)) {
            aIsUserInAdminGroup = isUserInAdminGroup();
        }

        aAppDataPath = getCurrentDirectory();
        // The temp directory sits inside the application data directory, so that one must exist
        // first.
        aTempPath = getCurrentDirectory() + File.separator + "temp";
        
        createDirectory(aAppDataPath);
        // Permissions are set even if creation failed; the boolean result is ignored here.
        setPermissions(aAppDataPath);
        createDirectory(aTempPath);
        setPermissions(aTempPath);

        // output all the derived paths
        aLogger.info("Local Administrator Support (user in admin group): " + aIsUserInAdminGroup);
        aLogger.info("Application Data Path: " + aAppDataPath);
        aLogger.info("Temporary Path: " + aTempPath);
    }

    /**
     * @return true if the user is in an admin group
     */
    public boolean isAdminModeSupported() {
        return aIsUserInAdminGroup;
    }

    /**
     * @return the application data path
     */
    public String getAppDataPath() {
    	return aAppDataPath;
    }

    /**
     * @return the temp path
     */
    public String getTempPath() {
    	return aTempPath;
    }

    /**
     * @return the curent directory from the osgi configuration
     */
    private static String getCurrentDirectory() {
        final String DIR = System.getProperty("osgi.configuration.area");

        if (DIR == null) {
        	// Without an OSGi configuration area the working directory itself is used, not its
        	// parent.
        	return System.getProperty("user.dir");
        }
        final String NIX_PREFIX = "file:";
        String returnText;
        // Strips the file URL scheme so File sees a plain path, for example
        // "file:/opt/app/configuration" becomes "/opt/app/configuration".
        returnText = DIR.replace(NIX_PREFIX, "");

        final File FILE = new File(returnText);

        // Returns the folder that holds the configuration area; null if the stripped path has no
        // parent.
        return FILE.getParent();
    }

    /**
     * create a directory for the specified path
     * @param aPath the path to create the directory on
     */
    private static void createDirectory(final String aPath) {
        final File FILE = new File(aPath);
        if (!FILE.exists()) {
            aLogger.debug("Directory does not exist, creating: " + FILE.getAbsolutePath());
            // A failed mkdirs is only logged; callers still receive this path.
            if (!FILE.mkdirs()) {
                aLogger.error(UACErrorCodes.EC_D6_000, "Failed to create directory: " + FILE.getAbsolutePath());
            }
        }
    }
    
    /**
     * set permissions for the specified path
     * @param aPath the path to set the permissions on
     * @return true if both read and write permissions were set
     */
    private static boolean setPermissions(final String aPath) {
        final File FILE = new File(aPath);
        aLogger.debug("Setting permissions on folder: " + FILE.getAbsolutePath());
        // Passing false as ownerOnly grants read and write to all users, not just the owner.
        boolean isReadable = FILE.setReadable(true, false);
        aLogger.debug("Set readable: " + isReadable);
        boolean isWriteable = FILE.setWritable(true, false);
        aLogger.debug("Set writable: " + isWriteable);

        if (!(isReadable && isWriteable)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Determines if the current user is in an admin group
     * 
     * @return true if the user is in an admin group
     */
    private static boolean isUserInAdminGroup() {
        final Advapi32Util.Account[] GROUPS = Advapi32Util.getCurrentUserGroups();

        for (final Advapi32Util.Account GROUP : GROUPS) {
            // Value of the administrators entry in the Windows well-known SID enumeration.
            final int WELLKNOWN_ADMINISTRATORS = 26;
            final WinNT.PSIDByReference SID_BUFFER = new WinNT.PSIDByReference();
            Advapi32.INSTANCE.ConvertStringSidToSid(GROUP.sidString, SID_BUFFER);
            if (Advapi32.INSTANCE.IsWellKnownSid(SID_BUFFER.getValue(), WELLKNOWN_ADMINISTRATORS)) {
                return true;
            }
        }
        return false;
    }
}
