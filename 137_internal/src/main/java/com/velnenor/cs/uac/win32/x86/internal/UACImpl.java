package com.velnenor.cs.uac.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.uac.UACErrorCodes;
import com.velnenor.cs.uac.api.UAC;
import com.velnenor.cs.uac.api.UACNative;

/**
 * Class used to access the native layer.
 */
public class UACImpl implements UAC
{
    /** Logger handler for logs */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Every call is delegated to this native layer, created once per instance.
     */
    private UACNative aNativeLayer;

    /**
     * Constructor
     */
    public UACImpl()
    {
        aNativeLayer = new UACNativeImpl();
    }

    /**
     * This method is used to check if a user has admin privileges.
     *
     * @return True if the user has admin privileges, false if not.
     */
    public boolean userHasAdminPrivileges()
    {
        // Passes straight through to the native check, with no caching, so each call queries the
        // current state.
        return aNativeLayer.userHasAdminPrivileges();
    }

    /**
     * This method is used to set permissions on a specific file or folder.
     *
     * @param altPath to file/folder e.g. C:\fl3x or C:/fl3x.
     * @param allowed True means allow to perform an operation, false means deny to perform an
     * operation.
     * @param permissionType Type to define for whom to set permission i.e. {@link UACNativeImpl#PERMISSION_TYPE_ALL_USERS}
     * {@link UACNativeImpl#PERMISSION_TYPE_CURRENT_USER}, {@link UACNativeImpl#PERMISSION_TYPE_ADMINS}.
     * @param inherit True if to enable inheritance, false if not.
     * @param fullControl True gives full control, i.e. Read, Write, Execute, All Access.
     * @param add True means to add permissions to the exist ones, false means to replace all existing
     * permissions with new ones be sent over parameters.
     * @return True if operation successful, false if not.
     */
    public boolean setPermissions(String altPath, boolean allowed, int permissionType,
            boolean inherit, boolean fullControl, boolean add)
    {
        // Failure is reported only through the returned flag and a log entry; no exception is
        // raised here.
        boolean success = aNativeLayer.setPermissions(altPath, allowed, permissionType, inherit,
        fullControl, add);
        // The log records the permission type and path so a failed call can be traced.
        if (!success)
        {
            aLogger.error(UACErrorCodes.EC_D6_001, "Failed to set permissions for: "
                    + permissionType + ", on: " + altPath);
        }
        return success;
    }
}
