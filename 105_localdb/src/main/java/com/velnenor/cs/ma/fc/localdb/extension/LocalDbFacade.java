package com.velnenor.cs.ma.fc.localdb.extension;

import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSynch;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.localdb.extension.vo.ServiceVO;

import java.sql.SQLException;
import java.util.List;

/**
 * Access to the extended local database: the downloaded Tess services and the files they use.
 *
 */
public interface LocalDbFacade {

    /**
     * Gets a stored service.
     *
     * @param pServiceId - the id of the service.
     * @return the service, or null if it is not stored.
     * @throws SQLException if the database fails.
     */
    ServiceVO getService(LegacyServiceId pServiceId) throws SQLException;

    /**
     * Stores a service with its configuration and identifiers. A service stored before under the
     * same id is replaced. The local id of the given service is set to the new database key.
     *
     * @param pService - the service to store.
     * @throws SQLException if the database fails.
     */
    void insertService(ServiceVO pService) throws SQLException;

    /**
     * Deletes a stored service, if there is one.
     *
     * @param pServiceId - the id of the service.
     * @throws SQLException if the database fails.
     */
    void deleteService(LegacyServiceId pServiceId) throws SQLException;

    /**
     * Deletes a stored service by its local database key.
     *
     * @param pLocalId - the local database key of the service, see {@link ServiceVO#getLocalId()}.
     * @throws SQLException if the database fails.
     */
    void deleteServiceByLocalId(long pLocalId) throws SQLException;

    /**
     * Stores the information of a downloaded file. A file stored before with the same version and
     * update times is replaced.
     *
     * @param pFile - the file.
     * @param pChecksum - the checksum of the file content, null if not known.
     * @param pContentVerificationCode - the verification code of the file content.
     * @throws SQLException if the database fails.
     */
    void insertFile(DataFile pFile, Long pChecksum, long pContentVerificationCode) throws SQLException;

    /**
     * Gets the stored information of a file.
     *
     * @param pFileSynch - the synchronization data of the file.
     * @return the file, or null if it is not stored.
     * @throws SQLException if the database fails.
     */
    DataFile getFile(DataFileSynch pFileSynch) throws SQLException;

    /**
     * Gets the verification code of the content of a stored file.
     *
     * @param pFileSynch - the synchronization data of the file.
     * @return the content verification code.
     * @throws SQLException if the database fails or the file is not stored.
     */
    long getFileContentVerificationCode(DataFileSynch pFileSynch) throws SQLException;

    /**
     * Gets the stored files that a stored service uses.
     *
     * @param pServiceId - the id of the service.
     * @return the files, empty if the service or its files are not stored.
     * @throws SQLException if the database fails.
     */
    List<DataFile> getFilesUsedByLocalService(LegacyServiceId pServiceId) throws SQLException;

    /**
     * Deletes the stored files that no stored service uses.
     *
     * @return the contents that no stored file uses any more, so their local blobs can be
     *         deleted.
     * @throws SQLException if the database fails.
     */
    List<FileContentId> deleteUnreferencedFiles() throws SQLException;
}
