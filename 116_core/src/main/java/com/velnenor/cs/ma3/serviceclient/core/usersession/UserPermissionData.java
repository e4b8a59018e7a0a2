package com.velnenor.cs.ma3.serviceclient.core.usersession;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataPermission;

/**
 * This class holds permission information about a specific user.
 */
public class UserPermissionData {
    /** Array containing data permission information. */
    private final DataPermission[] aPermissions;

    /**
     * Creates a new UserPermissionData container with the provided data.
     * 
     * @param aPermissions a {@link DataPermission} array containing permission information.
     */
    UserPermissionData(final DataPermission[] aPermissions) {
        // The array reference is stored as given, so later changes to it by the caller change what
        // hasPermission sees.
        this.aPermissions = aPermissions;
    }

    /**
     * Returns the permissions.
     * 
     * @return an array of DataPermission objects.
     */
    public DataPermission[] getPermissions() {
        // The internal array itself is returned, so writes to it alter this object's permissions.
        return this.aPermissions;
    }

    /**
     * Returns whether the principal has permission for a specific action.
     * <p>
     * Example:<br>
     * By calling <code>hasPermission("stats", "write");</code> <br>
     * the method will return whether write permission for stats is granted.
     * 
     * @param strElementTag represents the permission for an element on the server.
     * @param strActionTag represents an action on an element.
     * @return a boolean indicating access permission.
     */
    public boolean hasPermission(final String strElementTag, final String strActionTag) {
        // Linear scan that stops at the first match, so duplicates are harmless and an empty array
        // yields false.
        for (final DataPermission curPermission : this.aPermissions) {
            final String eTag = curPermission.getElementTag();
            final String aTag = curPermission.getActionTag();

            // Both tags must match exactly and case-sensitively; a null argument never matches.
            if (eTag.equals(strElementTag) && aTag.equals(strActionTag)) {
                return true;
            }
        }
        return false;
    }
}
