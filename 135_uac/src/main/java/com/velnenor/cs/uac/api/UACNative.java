package com.velnenor.cs.uac.api;

/**
 * User access control operations backed by native code.
 */
public interface UACNative {

    /** Permission type covering all users. */
    public static final int PERMISSION_TYPE_ALL_USERS = 1;

    /** Permission type covering the current user. */
    public static final int PERMISSION_TYPE_CURRENT_USER = 2;

    /** Permission type covering admins. */
    public static final int PERMISSION_TYPE_ADMINS = 3;

    /**
     * Checks if the current user has administrator privileges
     *
     * @return true if user has admin rights, false otherwise
     */
    public boolean userHasAdminPrivileges();

    /**
     * Sets permissions for the file or folder specified by the path.
     *
     * @param path      Absolute path to file.
     * @param keepUser  If user or other should keep permission.
     * @param group     The permission type the file should have.
     * @param read      read permission.
     * @param write     write permission.
     * @param execute   execute permission.
     *
     * @return true if the permissions were set, false otherwise
     */
    public boolean setPermissions(String path, boolean keepUser, int group,
                boolean read, boolean write, boolean execute);
}
