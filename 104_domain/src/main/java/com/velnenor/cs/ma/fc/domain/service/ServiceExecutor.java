package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.service.config.FileAttribute;

import java.io.File;
import java.util.Collection;

/**
 * A interface for executing services, child services or handover services. The behavior depends on
 * the type of service.
 */
public interface ServiceExecutor {

    /**
     * execute the service
     *
     * @param callback
     *            to be called before the service goes into the apply state
     * @param monitor
     *            for progress
     * @param doSecurityStateCheck
     *            to evaluate security state
     * @param credentialsVersion
     *            used for downloading credentials for device
     * @param overrideChecks
     *            used when a check should be overridden
     * @param isValidatingOnly
     *            check local files without downloading
     * @return execution info about what happened
     * @throws ServiceFailedException
     *             if any failure occurred, e.g unable to download needed files
     */
    ExecutionInfo executeService(ExecutionCallback callback, ProgressMonitor monitor,
            boolean doSecurityStateCheck, String credentialsVersion, boolean overrideChecks,
            boolean isValidatingOnly) throws ServiceFailedException;


    /**
     * Get all FileAttributes which are defined through the mappings in the service
     *
     * @return The FileAttributes.
     */
    Collection<FileAttribute> getFileAttributes();


    /**
     * Overrides a specific fileAttribute with a local file. The name of the local file will be
     * irrelevant.
     * <p>
     * If there is an existing file already attached to the fileAttribute it will be deleted.
     * <p>
     * Clients are responsible to keep track of which FileAttribute can be overwritten.
     *
     * @param aFileKey
     *            The file key for the fileAttribute
     * @param aLocalFile
     *            The local file to be set.
     */
    void overrideFileAttribute(String aFileKey, File aLocalFile);


    /**
     * Is allowed to re-download or manually override some fileAttributes.
     *
     * @return true if the service allows fileAttibute override, false otherwise.
     */
    boolean isOverrideAttributeAllowed();

    /**
     * Return the service which this executor covers
     *
     * @return A service
     */
    RemoteEssService getService();
}
