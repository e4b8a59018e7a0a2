package com.velnenor.cs.device.io.generic.servicelogic;

import com.velnenor.cs.generic.file.IncreaseProgressZipFile;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.zip.ZipFile;

/**
 * The configuration of one service execution, given to {@link GenericServiceLogic#execute}: the
 * files of the service and its settings. The core creates one per execution.
 */
public interface ExecutingServiceConfig {

    /**
     * Returns an attribute of the service, for example a service file by its file key:
     * {@code getAttribute(ServiceFile.class, FileKey.APP_SW)}.
     *
     * @param pType
     *            the type of the attribute
     * @param pKey
     *            the key of the attribute, a file key or a legacy file name
     * @return the attribute, or null if the service has no such attribute
     */
    <T> T getAttribute(Class<T> pType, Object pKey);

    /**
     * Opens a service file. Reading the stream reports progress to the execution.
     *
     * @param pServiceFile
     *            the file
     * @return the stream of the file content
     * @throws IOException
     *             if the file cannot be opened
     */
    InputStream getInputStream(ServiceFile pServiceFile) throws IOException;

    /**
     * Opens a service file without reporting progress.
     *
     * @param pServiceFile
     *            the file
     * @return the stream of the file content
     * @throws IOException
     *             if the file cannot be opened
     */
    InputStream getInputStreamNoProgress(ServiceFile pServiceFile) throws IOException;

    /**
     * @return the SIM lock customization of the service, or null if not set
     */
    SimLockCustomizedProperty getSimLockCustomized();

    /**
     * Opens a service file as a zip file, if the file can be accessed that way.
     *
     * @param pServiceFile
     *            the file
     * @return the zip file, or empty if the file is only available as a stream
     * @throws IOException
     *             if the file cannot be opened
     */
    Optional<ZipFile> getZipFile(ServiceFile pServiceFile) throws IOException;

    /**
     * Opens a service file as a zip file that reports read progress to the execution.
     *
     * @param pServiceFile
     *            the file
     * @return the zip file, or empty if the file is only available as a stream
     * @throws IOException
     *             if the file cannot be opened
     */
    Optional<IncreaseProgressZipFile> getIncreaseProgressZipFile(ServiceFile pServiceFile) throws IOException;

    /**
     * @return the tracking utilities of the execution
     */
    ServiceExecutionTrackingUtils getServiceExecutionTrackingUtils();

    /**
     * @return the type of the executed service
     */
    ServiceType getServiceType();

    /**
     * @return the SPC of the sales item of the service, or null if the service has no sales item
     *         or more than one
     */
    String getSpc();
}
