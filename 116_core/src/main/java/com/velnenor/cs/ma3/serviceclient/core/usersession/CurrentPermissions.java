package com.velnenor.cs.ma3.serviceclient.core.usersession;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataPermission;
import com.velnenor.cs.ma.fc.core.user.UserPermissions;
import com.velnenor.swup.ecs.communication.api.UserAuthorities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the current user's authorities. Both setters rebuild aUserPermissions from scratch, so the
 * most recent source replaces the previous one.
 */
class CurrentPermissions implements UserPermissions {
    /**
     * Each authority is a fixed element/action tag pair. A permission matches only when both tags
     * are equal.
     */
    enum UserAuthority {
        FLASH_LOCAL_FILES_PERMISSION("FLASH_LOCAL_FILES", "OTHER"),
        MODIFY_IDENTIFIERS_PERMISSION("MODIFY_IDENTIFIERS", "OTHER"),
        ACTIVATION_PERMISSION("SERVICE_ACTIVATE", "OTHER"),
        MODIFIED_BLOCKED_PERMISSION("BLOCK_MODIFIED_DEVICES_CS", "OTHER");
        final DataPermission aDataPermission;

        /**
         * Creates a data permission from the specified tags.
         * 
         * @param theElementTag
         *            the element tag
         * @param theActionTag
         *            the action tag
         */
        private UserAuthority(String theElementTag, String theActionTag) {
            aDataPermission = new DataPermission(theElementTag, theActionTag);
        }

        DataPermission getPermission() {
            return aDataPermission;
        }

        /**
         * Gets the element tag.
         * 
         * @return the element tag
         */
        String getPermissionElementTag() {
            return aDataPermission.getElementTag();
        }

        /**
         * Gets the action tag.
         * 
         * @return the action tag
         */
        String getPermissionActionTag() {
            return aDataPermission.getActionTag();
        }

        /**
         * The result follows enum declaration order. A duplicate matching permission adds the same
         * authority twice, and unknown permissions are ignored. An empty list gives an empty
         * result.
         */
        static List<UserAuthority> getUserAuthoritiesFromPermissions(List<DataPermission> thePermissions) {
            List<UserAuthority> correspondingUserAuth = new ArrayList<>();
            for (UserAuthority userAuth : UserAuthority.values()) {
                DataPermission dpFromAuth = userAuth.getPermission();
                for (DataPermission dpFromPerm : thePermissions) {

                    if (dpFromPerm.getElementTag().equals(dpFromAuth.getElementTag())
                            && dpFromPerm.getActionTag().equals(dpFromAuth.getActionTag())) {
                        correspondingUserAuth.add(userAuth);
                    }
                }
            }
            return correspondingUserAuth;
        }

    }

    /**
     * the list of permissions from login
     */
    private List<DataPermission> aLoginPermissions = null;

    /**
     * the list of converted permissions
     */
    private List<CurrentPermissions.UserAuthority> aUserPermissions = null;

    /**
     * @return if flashing local files is allowed
     */
    @Override
    public boolean isFlashLocalFilesAllowed() {
        // Null means no permissions were set or they were cleared, so the answer is deny.
        if (aUserPermissions == null) {
            return false;
        }
        if (aUserPermissions.contains(UserAuthority.FLASH_LOCAL_FILES_PERMISSION)) {
            return true;
        }
        return false;
    }

    /**
     * @return if modifying identifiers is allowed
     */
    public boolean isModifyIdentifiersAllowed() {
        if (aUserPermissions == null) {
            return false;
        }
        if (aUserPermissions.contains(UserAuthority.MODIFY_IDENTIFIERS_PERMISSION)) {
            return true;
        }
        return false;
    }

    /**
     * @return false: no source of the current authorities (the login's data permissions or the
     *         ESS user authorities) grants extracting service files
     */
    @Override
    public boolean isExtractFilesFromServiceAllowed() {
        return false;
    }

    /**
     * @return if modified devices are blocked
     */
    @Override
    public boolean isModifiedBlocked() {
        if (aUserPermissions == null) {
            return false;
        }
        if (aUserPermissions.contains(UserAuthority.MODIFIED_BLOCKED_PERMISSION)) {
            return true;
        }
        return false;
    }

    /**
     * @return if activation is allowed
     */
    @Override
    public boolean isActivationAllowed() {
        if (aUserPermissions == null) {
            return false;
        }
        if (aUserPermissions.contains(UserAuthority.ACTIVATION_PERMISSION)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the given permission (a converted DataPermission)
     * 
     * @param thePermissions
     */
    void setPermissionsFromDb(DataPermission[] thePermissions) {
        // The result of this call is not used. The next line builds the list again.
        Arrays.asList(thePermissions);
        // A null array throws here. Any earlier permissions are replaced, not merged.
        aUserPermissions = CurrentPermissions.UserAuthority.getUserAuthoritiesFromPermissions(Arrays.asList(thePermissions));
    }

    /**
     * Converts (using set) the authorities into permissions
     * 
     * @param userAuthorities
     *            the permissions from the login service (using "UserAuthorities")
     */
    void setAuthoritiesFromRemoteESSLogin(UserAuthorities userAuthorities) {

        // The list is built from the enum's own permissions, so the matching below always maps
        // each allowed flag back to its authority.
        aLoginPermissions = new ArrayList<DataPermission>();
        if (userAuthorities.isFlashLocalFilesAllowed()) {
            aLoginPermissions.add(UserAuthority.FLASH_LOCAL_FILES_PERMISSION.getPermission());
        }

        if (userAuthorities.isModifyIdentifiersAllowed()) {
            aLoginPermissions.add(UserAuthority.MODIFY_IDENTIFIERS_PERMISSION.getPermission());
        }

        if (userAuthorities.isActivationAllowed()) {
            aLoginPermissions.add(UserAuthority.ACTIVATION_PERMISSION.getPermission());
        }

        if (userAuthorities.isModifiedBlocked()) {
            aLoginPermissions.add(UserAuthority.MODIFIED_BLOCKED_PERMISSION.getPermission());
        }

        aUserPermissions = CurrentPermissions.UserAuthority.getUserAuthoritiesFromPermissions(aLoginPermissions);
    }

    /**
     * removes the permissions
     */
    void clearPermissionsFromDb() {
        // Both lists are nulled so that every permission check returns false until permissions are
        // set again.
        aLoginPermissions = null;
        aUserPermissions = null;
    }

}
