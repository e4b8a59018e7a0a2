/*
 * Looks up file presentation data for a service and the local files behind a service.
 * getAdditionalServiceInfo chooses its source from the script. Server-side scripts go through a
 * GetFilePresentationCall sent with ServletCommunicator, and other scripts are read from the local
 * database through TessServiceInspector. The checked failures of both paths become a
 * CoreCallException with a busy, server or local-database code. As a LocalServiceFileProvider,
 * getLocalServiceFiles maps a legacy service's data files to files in the blob repository and
 * returns an empty collection for any other kind of id.
 */
package com.velnenor.cs.ma.fc.core.adapter.service;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFilePresentation;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptDomainSecure;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.core.adapter.service.legacyarchive.LocalServiceFileProvider;
import com.velnenor.cs.ma.fc.core.dao.DataAccessException;
import com.velnenor.cs.ma.fc.domain.blob.FileContentId;
import com.velnenor.cs.ma.fc.domain.blob.LocalBlobRepository;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma.fc.localdb.LocalDbRepoAccess;
import com.velnenor.cs.ma.fc.localdb.extension.LocalDbFacade;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetFilePresentationCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.exception.ServerBusyException;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Retrieves file- and file presentation-information for a service
 *
 */
class ServiceFileInfoRetriever implements LocalServiceFileProvider {
    /**
     * This logger is static, so every instance shares it.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Only getLocalServiceFilesImpl uses this, to list the data files of a legacy service.
     */
    private final LocalDbFacade aTessDb;

    /**
     * Constructor
     * @param aTessDb local database used to look up service files
     */
    ServiceFileInfoRetriever(final LocalDbFacade aTessDb) {
        super();
        this.aTessDb = aTessDb;
    }

    /**
     * Get the presentation texts for all files in the given service.
     * Texts are retrieved either from the local database or a server.
     *
     * @param aDataScript script of the service of interest
     * @return ALL texts for the files used by the service
     */
    DataFilePresentation[] getAdditionalServiceInfo(final DataScriptWrapper aDataScript)
                                                        throws CoreCallException {
        try {
            // The source depends only on isServerSide. A server-side script costs a server round
            // trip, and any other script is answered from the local database.
            if (aDataScript.isServerSide()) {
                return getFilePresentationTextsFromServer(aDataScript);
            } else {
                List<DataFilePresentation> filePresentations = TessServiceInspector
                        .inspect(aDataScript).getFilePresentations();
                // The local list is turned into an array so that both branches return the same
                // type.
                return filePresentations.toArray(new DataFilePresentation[filePresentations.size()]);
            }
        } catch (ServerBusyException sbe) {
            // ServerBusyException has its own catch ahead of Ma3ServerException, so a busy server
            // gets its own code. Each catch logs the cause under its own error code. The thrown
            // CoreCallException carries only the code, so callers see the category and the details
            // stay in the log.
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_04B,
                    "Server busy when attempting to retrieve file presentation.", sbe);
            throw new CoreCallException(CoreCallException.EXCEPTION_CODE_SERVER_BUSY);
        } catch (Ma3ServerException se) {
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_04C,
                    "Exception when attempting to retrieve file presentation from server.", se);
            throw new CoreCallException(CoreCallException.EXCEPTION_CODE_SERVER_ERROR);
        } catch (SQLException sqe) {
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_04D,
                    "Exception when attempting to retrieve file presentation locally.", sqe);
            throw new CoreCallException(CoreCallException.EXCEPTION_CODE_LOCALDB_ERROR);
        }
    }

    /**
     * Open connection to server and fetch the texts
     *
     * @param aDataScript script of the service of interest
     * @return ALL texts for the files used by the service
     */
    private DataFilePresentation[] getFilePresentationTextsFromServer(final DataScriptWrapper aDataScript)
                                                throws ServerBusyException, Ma3ServerException {
        // Reaching this method with a local script fails at once with an unchecked exception,
        // before any server call is built.
        if (!aDataScript.isServerSide()) {
            throw new RuntimeException("Cannot access server if it is a local side script");
        }
        // Prepare call
        DataScriptDomainSecure domainId = (DataScriptDomainSecure) (Object) aDataScript.getScriptDomainId();
        // The request holds just this one domain, and the response table is looked up with the
        // same domainId.
        GetFilePresentationCall getFilePresentationCall =
                        new GetFilePresentationCall(
                                        new DataScriptDomainSecure[] {domainId});

        // Execute call
        aLogger.debug("Sending file presentation request to server.");
        // A non-null result is treated as an error title, and null as success.
        String errorTitle = getFilePresentationCall.handleResponse(
                ServletCommunicator.generalHandler(getFilePresentationCall, null));

        // Handle response
        if (errorTitle != null) {
            aLogger.warn(CoreAdapterErrorCodes.EC_B5_04E,
                    "Server error retrieving file presentation from server: " + errorTitle);
            // A server error reported in the response returns an empty array instead of throwing.
            // The catch blocks in getAdditionalServiceInfo are not reached, and the caller gets no
            // presentations.
            return new DataFilePresentation[0];
        }

        // Get the info about the service from the call
        aLogger.debug("Got response from server.");
        return getFilePresentationCall.getFilePresentationsTable().get(domainId);
    }

	@Override
    public Collection<File> getLocalServiceFiles(final ServiceId aService)
            throws DataAccessException {
        // The blob repository comes from LocalDbRepoAccess on each call, not from aTessDb.
        LocalBlobRepository blobRepo = LocalDbRepoAccess.getBlobRepo();
        try {
            return getLocalServiceFilesImpl(blobRepo, aService);
        } catch (SQLException e) {
            throw new DataAccessException("Failed to look up service files for " + aService + " : "
                   + e.getMessage(), e);
        }
    }

    /**
     * Returns the files for the service represented by a {@link LegacyServiceId}.
     * @throws SQLException if failing to access the database
     */
    @SuppressWarnings("unchecked")
    Collection<File> getLocalServiceFilesImpl(final LocalBlobRepository aBlobRepo,
                                              final ServiceId aServiceId)
            throws SQLException {
        File result = null;
        // Only a LegacyServiceId is resolved. Any other ServiceId falls through to the empty list
        // at the end.
        if (aServiceId instanceof LegacyServiceId) {
            LegacyServiceId id = (LegacyServiceId) aServiceId;
            Collection<DataFile> files = aTessDb.getFilesUsedByLocalService(id);
            Collection<File> serviceFiles = new LinkedList<File>();
            for (DataFile dataFile : files) {
                long fileContentInfoId = dataFile.getFileContentInfoId();
                // The data file's content info id is the key into the blob repository.
                result = aBlobRepo.getFile(new FileContentId(fileContentInfoId));
                // A null from getFile is skipped. For example, three data files of which one has
                // no stored blob give a collection of two files.
                if (result != null) {
                    serviceFiles.add(result);
                }
            }
            return serviceFiles;
        }
        // Collections.emptyList is immutable, so callers cannot add to this result.
        return Collections.emptyList();
    }
}
