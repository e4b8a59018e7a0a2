package com.velnenor.cs.uac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;
import com.velnenor.cs.uac.api.UAC;

import java.io.File;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Sets up the application data and temporary folders and detects whether the
 * current user is in the local administrators group.
 */
@SuppressWarnings("restriction")
public final class UACHelper {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private static UACHelper aInstance;

    private static boolean aIsUserInAdminGroup;

    private static String aAppDataPath;

    private static String aTempPath;

    /**
     * Constructor {@link #init()}.
     */
    private UACHelper() {
        init();
    }

    /**
     * @return instance of this singleton class.
     */
    public synchronized static UACHelper getInstance() {
        // Construction runs init, which touches the file system, so the synchronized check keeps
        // it to a single run.
        if (aInstance == null) {
            aInstance = new UACHelper();
        }
        return aInstance;
    }

    /**
     * Initializes the UAC helper. May log the following error codes:
     * <ul>
     * <li>{@value UACErrorCodes#EC_D6_000}</li>
     * </ul>
     */
    private synchronized static void init() {

        // Admin detection calls Windows APIs, so it only runs when the OSGi platform reports
        // win32; elsewhere the flag stays false.
        if ("win32".equals(System.getProperty("osgi.os"))) {
            aIsUserInAdminGroup = isUserInAdminGroup();
        }

        // fetching folder paths
        aAppDataPath = getCurrentDirectory();
        // Both folders hang off the same base; for example, with a configuration area
        // "file:/opt/app/configuration" the base is "/opt/app" and the temp folder is
        // "/opt/app/temp".
        aTempPath = getCurrentDirectory() + File.separator + "temp";

        // creating directories and setting proper permissions
        createDirectory(aAppDataPath);
        // Passing false as ownerOnly grants read and write to all users, not just the owner; the
        // boolean result is ignored here and only logged.
        setPermissions(aAppDataPath);
        // The temp folder is created after the app data folder, but mkdirs would also create
        // missing parents on its own.
        createDirectory(aTempPath);
        setPermissions(aTempPath);

        aLogger.info("Local Administrator Support (user in admin group): " + aIsUserInAdminGroup);
        aLogger.info("Application Data Path: " + aAppDataPath);
        aLogger.info("Temporary Path: " + aTempPath);
    }

    /**
     * @return boolean indicating if user should get admin support by this
     * class.
     */
    public boolean isAdminModeSupported() {
        return aIsUserInAdminGroup;
    }

    /**
     * Asks the UAC service whether the current process runs with administrator privileges.
     *
     * @return true if the process has admin privileges, false if not or if the UAC service is
     * not available.
     */
    public boolean isRunningAsAdmin() {
        UAC vUAC = null;
        Bundle vBundle = FrameworkUtil.getBundle(UACHelper.class);
        // Outside a framework, or before this bundle has started, there is no context to look
        // the service up with.
        BundleContext vContext = (vBundle != null) ? vBundle.getBundleContext() : null;
        if (vContext != null) {
            ServiceReference<UAC> vReference = vContext.getServiceReference(UAC.class);
            if (vReference != null) {
                vUAC = vContext.getService(vReference);
            }
        }
        if (vUAC == null) {
            aLogger.debug("UAC service unavailable, not running as admin");
            return false;
        }
        return vUAC.userHasAdminPrivileges();
    }

    /**
     * @return app data folder.
     */
    public String getAppDataPath() {
        return aAppDataPath;
    }

    /**
     * @return temporary folder.
     */
    public String getTempPath() {
        return aTempPath;
    }

    /**
     * Uses the parent of the {@code osgi.configuration.area} location, or
     * {@code user.dir} if that property is not set.
     * 
     * @return the location of app data folder.
     */
    private static String getCurrentDirectory() {
        String vConfigString = System.getProperty("osgi.configuration.area");
        if (vConfigString != null) {
            // Stripping "file:" turns the URL-style property into a plain path so getParent can
            // drop the last segment; the parent is null when the path has a single segment.
            File vConfigurationFile = new File(vConfigString.replace("file:", ""));
            return vConfigurationFile.getParent();
        } else {
            return System.getProperty("user.dir");
        }
    }

    /**
     * Actually creates a directory if it does not exist.
     * 
     * @param pPath
     *            the path of the directory to create.
     */
    private static void createDirectory(String pPath) {
        File vFile = new File(pPath);
        if (!vFile.exists()) {
            aLogger.debug("Directory does not exist, creating: " + vFile.getAbsolutePath());
            // A failed mkdirs is only logged; init carries on and the path is still stored and
            // returned.
            if (!vFile.mkdirs()) {
                aLogger.error(UACErrorCodes.EC_D6_000, "Failed to create directory: " + vFile.getAbsolutePath());
            }
        }
    }

    /**
     * Makes the desired folder readable and writable for all users.
     * 
     * @param pPath
     *            the desired folder path.
     * @return boolean indicating success.
     */
    private static boolean setPermissions(String pPath) {
        File vFile = new File(pPath);

        aLogger.debug("Setting permissions on folder: " + vFile.getAbsolutePath());

        boolean vReadable = vFile.setReadable(true, false);
        aLogger.debug("Set readable: " + vReadable);

        boolean vWritable = vFile.setWritable(true, false);
        aLogger.debug("Set writable: " + vWritable);

        return vReadable && vWritable;
    }

    /**
     * @return boolean which indicates if user is in local administrator group.
     */
    private static boolean isUserInAdminGroup() {

        Advapi32Util.Account[] vGroups = Advapi32Util.getCurrentUserGroups();
        for (Advapi32Util.Account vCurrentGroup : vGroups) {
            WinNT.PSIDByReference vSid = new WinNT.PSIDByReference();
            // Each group's SID string is converted back to a binary SID because IsWellKnownSid
            // compares binary SIDs.
            Advapi32.INSTANCE.ConvertStringSidToSid(vCurrentGroup.sidString, vSid);
            boolean isAdminGroup =
                Advapi32.INSTANCE.IsWellKnownSid(vSid.getValue(),
                    WinNT.WELL_KNOWN_SID_TYPE.WinBuiltinAdministratorsSid);
            // The first match ends the search; a user with no matching group yields false.
            if (isAdminGroup) {
                return true;
            }
        }

        return false;
    }
}
