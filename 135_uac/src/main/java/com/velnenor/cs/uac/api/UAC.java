package com.velnenor.cs.uac.api;

/**
 * User access control service, published as an OSGi service under this interface's name by the
 * platform's UAC bundle.
 */
public interface UAC {

    /**
     * Checks if the current user has administrator privileges.
     *
     * @return true if the user has admin privileges, false otherwise
     */
    public boolean userHasAdminPrivileges();

    /**
     * Sets permissions on a specific file or folder.
     *
     * @param altPath        path to the file or folder, e.g. C:\fl3x or C:/fl3x.
     * @param allowed        true to allow the operations, false to deny them.
     * @param permissionType for whom the permissions are set, i.e.
     *                       {@link UACNative#PERMISSION_TYPE_ALL_USERS},
     *                       {@link UACNative#PERMISSION_TYPE_CURRENT_USER} or
     *                       {@link UACNative#PERMISSION_TYPE_ADMINS}.
     * @param inherit        true to enable inheritance.
     * @param fullControl    true gives full control, i.e. read, write, execute, all access.
     * @param add            true adds the permissions to the existing ones, false replaces all
     *                       existing permissions.
     *
     * @return true if the permissions were set, false otherwise
     */
    public boolean setPermissions(String altPath, boolean allowed, int permissionType,
                boolean inherit, boolean fullControl, boolean add);
}
