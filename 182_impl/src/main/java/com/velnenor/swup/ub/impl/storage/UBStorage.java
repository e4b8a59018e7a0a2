package com.velnenor.swup.ub.impl.storage;

import com.velnenor.cs.ma.client.eventservice.api.events.ub.UserBehaviorInfo;
import com.velnenor.swup.ub.impl.remoteconfig.RemoteConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * User Behaviour storage helper. Stores UB files and the remote config on disk.
 */
public interface UBStorage {

    /**
     * Stores the provided UserBehaviorInfo on disk. The JSON-file will be named with the Event ID
     * value.
     *
     * @param aEventDirectory directory where file to be stored
     * @param aEvent event to store
     * @throws IOException error writing to disk
     */
    void store(String aEventDirectory, UserBehaviorInfo aEvent) throws IOException;

    /**
     * Stores the provided UserBehaviorInfo on disk. The JSON-file will be named with the Event ID
     * value.
     *
     * @param aEvent event to store
     * @throws IOException error writing to disk
     */
    void store(UserBehaviorInfo aEvent) throws IOException;

    /**
     * Stores the provided config on disk.
     *
     * @param aConfig config to store
     * @throws IOException error writing to disk
     */
    void store(RemoteConfig aConfig) throws IOException;

    /**
     * Reads a File and returns its content as a UserBehaviorInfo.
     *
     * @param aFile file to read
     * @return the read UserBehaviorInfo
     * @throws IOException error reading from disk
     */
    UserBehaviorInfo read(File aFile) throws IOException;

    /**
     * Reads the configuration and returns it.
     *
     * @return the stored config
     * @throws IOException error reading from disk
     */
    RemoteConfig readConfig() throws IOException;

    /**
     * Reads all Files in the aFiles-list and returns their content as a list of
     * UserBehaviorInfo.
     *
     * @param aFiles file list to read
     * @return the read UserBehaviorInfo elements
     */
    List<UserBehaviorInfo> read(List<File> aFiles);

    /**
     * Checks the aUB storage folder for files of unsent User Behaviour information and returns them
     * in a File list.
     *
     * @param aDirectory sub directory of the event storage to look in, or null for the storage root
     * @return A list of File representing the UB files in storage, not including files
     * that are pending deletion.
     */
    List<File> loadUnsentUBFiles(String aDirectory);

    /**
     * Checks the aUB storage folder for files of unsent User Behaviour information and returns them
     * in a File list.
     *
     * @return A list of File representing the UB files in storage, not including files
     * that are pending deletion.
     */
    List<File> loadUnsentUBFiles();

    /**
     * Will delete the provided File.
     *
     * @param aFiles Files to be deleted
     */
    void deleteUBFile(File... aFiles);

    /**
     * Returns true if the maximum size of storage has been reached.
     *
     * @return true if max size of UB Event storage has been reached.
     */
    boolean isMaxSize();

}
