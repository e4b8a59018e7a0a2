package com.velnenor.cs.ma.fc.core.user;

/**
 * {@link UserPermissions} is an interface to describe user permission capabilities such that they
 * can be attributed to the user role in an organization.
 *
 */
public interface UserPermissions {

    /**
     * @return true if user is allowed to flash local files.
     */
    public boolean isFlashLocalFilesAllowed();

    /**
     * @return true if user is allowed to modify identifiers.
     */
    public boolean isModifyIdentifiersAllowed();

    /**
     * @return true if user is allowed to extract files from the service.
     */
    public boolean isExtractFilesFromServiceAllowed();

    /**
     * @return true if modification is blocked for the user.
     */
    public boolean isModifiedBlocked();

    /**
     * @return true if user is allowed to perform activation.
     */
    public boolean isActivationAllowed();
}
