package com.velnenor.cs.ma.fc.localdb;

import java.io.File;

/**
 * Local DB configuration.
 *
 */
public interface LocalDbConfigurator {
    /** constant for versions not yet set. */
    int UNKNOWN_LOCAL_DB_VERSION = -1;

    /**
     * Set a new version of local DB.
     *
     * @param aVersion - the new version.
     */
    void setVersion(int aVersion);

    /**
     * Get the version of the local db.
     *
     * db version can be used to determine if a local db version can be upgraded.
     *
     * @return db version
     */
    int getVersion();

    /**
     * Gets the path to the Local Db location for the current user.
     *
     * @return the path to the Local Db location for active user.
     */
    String getDbPathForCurrentUser();

    /**
     * Gets the path to the Local Db location for a user identified by the given user id.
     *
     * @param aUserId - the user id.
     * @return the Local Db location for the given user.
     */
    String getDbPathForUser(long aUserId);

    /**
     * Gets the name of the LocalDb.
     *
     * @return the LocalDB name
     */
    String getLocalDbName();

    /**
     * Gets the blob folder.
     *
     * @return the blob folder.
     */
    File getBlobFolder();
}
