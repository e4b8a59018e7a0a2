package com.velnenor.cs.ma.fc.localdb.extension.db;

/**
 * Configuration of the extended local database, the one that holds the Tess services and their
 * files.
 *
 */
public interface TessLocalDbConfig {

    /**
     * Gets the path to the extended database location for the current user. The path ends with a
     * separator, so the database name can be appended to it.
     *
     * @return the path to the extended database location for the current user.
     */
    String getDbPathForCurrentUser();

    /**
     * Gets the version of the extended database, -1 if no version is stored yet.
     *
     * @return the version of the extended database.
     */
    int getVersion();

    /**
     * Stores the version of the extended database.
     *
     * @param pVersion - the new version.
     */
    void setVersion(int pVersion);

    /**
     * Gets the name of the extended database.
     *
     * @return the name of the extended database.
     */
    String getLocalDbName();

    /**
     * Tells if the extended database is to be kept in memory only, not written to disk.
     *
     * @return true for an in-memory database, false for a database in files.
     */
    boolean inMemoryOnly();
}
