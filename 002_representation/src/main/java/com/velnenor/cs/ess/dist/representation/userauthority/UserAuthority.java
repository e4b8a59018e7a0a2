/*
 * Lists the user authorities a user may hold, each with a readable display name given in its
 * constructor.
 */
package com.velnenor.cs.ess.dist.representation.userauthority;

/**
 * Represents a user authority
 *
 */
public enum UserAuthority {

    USER_FLASH_LOCAL_FILES("User flash local files"),
    USER_EXTRACT_SERVICE_FILES("User extract service files"),
    USER_IDENTIFICATION_EDITOR("User identifier editor"),
    BLOCK_MODIFIED_DEVICES_CS("Block modified devices for CS"),
    SERVICE_ACTIVATE("Service activate");

    private String aDisplayName;
    UserAuthority(final String pDisplayName) {
        aDisplayName = pDisplayName;
    }

    /**
     * @return The name of the user authority.
     */
    public String getDisplayName() {
        // Returns the text from the constructor, not name(); for example, USER_FLASH_LOCAL_FILES
        // yields "User flash local files".
        return aDisplayName;
    }
}
