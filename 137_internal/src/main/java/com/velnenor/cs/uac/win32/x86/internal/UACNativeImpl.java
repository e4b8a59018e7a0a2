package com.velnenor.cs.uac.win32.x86.internal;

import com.velnenor.cs.uac.api.UACNative;

/**
 * Class containing native implementation functions.
 */
public class UACNativeImpl implements UACNative
{
    /** Identity to set permissions for - all users. */
    public static final int PERMISSION_TYPE_ALL_USERS = 1;

    /** Identity to set permissions for - only current user. */
    public static final int PERMISSION_TYPE_CURRENT_USER = 2;

    /** Identity to set permissions for - “Administrators” only group. */
    public static final int PERMISSION_TYPE_ADMINS = 3;

    /** {@inheritDoc} */
    @Override
    public native boolean userHasAdminPrivileges();

    /** {@inheritDoc} */
    @Override
    public native boolean setPermissions(String altPath, boolean allowed, int permissionType,
    boolean inherit, boolean fullControl, boolean add);

}
