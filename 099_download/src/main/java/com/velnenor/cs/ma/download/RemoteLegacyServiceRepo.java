package com.velnenor.cs.ma.download;

import com.google.inject.Inject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServerUpdateSearchCriteria;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.service.Service;
import com.velnenor.cs.ma.download.communication.GetMainScriptListCall;
import com.velnenor.cs.ma.download.communication.GetMainScriptListForUserCall;
import com.velnenor.cs.ma.download.communication.ScriptResourceGetter;
import com.velnenor.cs.ma.download.file.BlobSynchronizer;
import com.velnenor.cs.ma.download.file.DownloadFileException;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.fc.core.network.BackendCommunicationException;
import com.velnenor.cs.ma.fc.core.service.MatchingUpdateServices;
import com.velnenor.cs.ma.fc.domain.service.ServiceSynchronizationException;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.ServletCommunicator;
import com.velnenor.cs.ma3.serviceclient.core.service.LegacyServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Repository class for finding and synchronizing legacy services.
 * 
 */
class RemoteLegacyServiceRepo
{
    /** Loggerobject. */
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final ScriptResourceGetter aResourceGetter;

    private final BlobSynchronizer aBlobSynchronizer;

    /**
     * Constructor.
     * 
     * @param resourceGetter Script resource getter
     * @param aBlobSynchronizer BLOB synchronizer
     */
    @Inject
    RemoteLegacyServiceRepo(final ScriptResourceGetter resourceGetter,
                            final BlobSynchronizer aBlobSynchronizer) {
        // Both collaborators are injected and shared with each LegacyServiceDownloader this
        // repository creates.
        aResourceGetter = resourceGetter;
        this.aBlobSynchronizer = aBlobSynchronizer;
    }

    /**
     * Find updates to the specified software components.
     * 
     * @param components A list of software components that the update shall be found for.
     * @param requireUserConfirmation Whether user confirmation is required before the service can be installed.
     * @return Matching update services.
     * @throws BackendCommunicationException if a connection to the backend could not be established.
     */
    MatchingUpdateServices findUpdates(final Collection<Identifier> components,
                                       final boolean requireUserConfirmation) throws BackendCommunicationException {
        // Converted outside the try, so a failure here is not wrapped in
        // BackendCommunicationException.
        final DataIdentifier[] identifiers = convertToDataIdentifiers(components);

        try {
            final DataScriptListInfo[] scripts =
                    aResourceGetter.getMatchingUpdateScripts(identifiers, requireUserConfirmation);
            return LegacyServiceFactory.createMatchingUpdates(scripts);
        } catch (final Exception e) {
            final String errorMessage = "Failed to search for matching update services: " + e.getMessage();
            throw new BackendCommunicationException("com.velnenor.cs.ma.download", errorMessage, e);
        }
    }

    /**
     * Retrieves legacy services.
     * 
     * @param identifiers Identifiers of legacy services.
     * @return The retrieved legacy services.
     * @throws BackendCommunicationException if a connection to the backend could not be established.
     */
    List<Service> findLegacyServices(final Collection<Identifier> identifiers) throws BackendCommunicationException {
        final DataIdentifier[] dataIdentifiers = convertToDataIdentifiers(identifiers);
        // Both filter values are 0 and are passed unchanged to the call.
        final long matchingIdentifiers = 0L;
        final long matchingEntitlements = 0L;

        // Get main scripts from server
        final GetMainScriptListCall getMainScriptListCall = new GetMainScriptListCall(matchingIdentifiers,
                                                                                      matchingEntitlements,
                                                                                      dataIdentifiers,
                                                                                      null);
        aLogger.debug("About to request service list using "
                + identifiers.size()
                + " identifiers.");
        // The request is built before the try; only Ma3ServerException from sending is wrapped,
        // and BackendCommunicationException passes straight through.
        final ClientRequest request = getMainScriptListCall.getRequest();

        try {
            final String status =
                    getMainScriptListCall.handleResponse(ServletCommunicator.sendWithAuthentication(request));
            // A non-null status from handleResponse means the server rejected the call; null means
            // success.
            if (status != null) {
                final String errorMessage = "Failed to get service list: " + status;
                throw new BackendCommunicationException("com.velnenor.cs.ma.download", errorMessage);
            }

            final DataScriptListInfo[] scripts = getMainScriptListCall.getScriptList();
            final List<Service> services = new ArrayList<Service>(scripts.length);
            for (final DataScriptListInfo script : scripts) {
                final DataScriptWrapper wrapper = new DataScriptWrapper(script);
                // Each script becomes one service in server order, without filtering.
                final Service service = LegacyServiceFactory.createService(wrapper, null);
                services.add(service);
            }
            return services;
        } catch (final Ma3ServerException e) {
            final String errorMessage = "Failed to get service list: " + e.getMessage();
            throw new BackendCommunicationException("com.velnenor.cs.ma.download", errorMessage, e);
        }

    }

    /**
     * Synchronizes service data for the specified legacy service.
     * 
     * @param service the service to synchronize.
     * @param podProgressMonitor progress monitor.
     * @return The service.
     * @throws UserCanceledException Not used
     * @throws ServiceSynchronizationException If something went wrong while synchronizing the service.
     */
    Service synchronizeLegacyService(final DataScriptWrapper service, final ProgressMonitor podProgressMonitor) throws UserCanceledException,
                                                                                                               ServiceSynchronizationException {
        // A new downloader is made per call and holds no state between synchronizations.
        final LegacyServiceDownloader downloader = new LegacyServiceDownloader(aResourceGetter, aBlobSynchronizer);
        final Service createdService;
        try {
            final DataScriptWrapper updatedService = downloader.download(service, podProgressMonitor);
            createdService = LegacyServiceFactory.createService(updatedService, null);
        } catch (final Ma3ServerException e) {
            // The Ma3ServerException is dropped as cause; only the message and code -30 are kept.
            throw new ServiceSynchronizationException("Back-end communication failed.",
                    Integer.valueOf(-30));
        } catch (final DownloadFileException e) {
            // Unlike the server failure, the download exception is kept as cause, with code -3.
            throw new ServiceSynchronizationException("Failed to download service file(s).",
                    e, -3);
        }

        return createdService;
    }

    /**
     * Finds legacy services for the specified product and model.
     * 
     * @param productId Product ID.
     * @param modelId Model ID.
     * @return A list of services.
     * @throws BackendCommunicationException If communication with the MA3 server fails. The underlying
     *             {@link Ma3ServerException} can be get with {@link BackendCommunicationException#getCause()}.
     */
    List<Service> findLegacyServices(final String productId,
                                     final String modelId) throws BackendCommunicationException {
        // Step 1. Create dummy (unused) objects for fetching scripts.
        final long phoneUserId = 0L;
        // Together with phoneUserId these zeros are passed to the search criteria as the filter
        // values.
        final long domainIdFilter = 0L;
        final long entitlementIdFilter = 0L;
        final long scriptIdFilter = 0L;
        // The list stays empty if the server returns no scripts.
        final List<Service> services = new LinkedList<Service>();
        // Step 2. Fetch scripts from remote.
        final DataServerUpdateSearchCriteria criteria = new DataServerUpdateSearchCriteria(productId,
                modelId,
                phoneUserId,
                domainIdFilter,
                entitlementIdFilter,
                scriptIdFilter);
        try {
            final DataScriptListInfo[] scripts = getScriptsFromServer(criteria);

            for (final DataScriptListInfo script : scripts) {
                final DataScriptWrapper wrapper = new DataScriptWrapper(script);
                final Service service = LegacyServiceFactory.createService(wrapper, null);
                services.add(service);
            }

        } catch (final Ma3ServerException e) {
            final String errorMessage =
                    "Failed to retrieve service list from legacy server: " + e.getMessage();
            // Logged here as well as thrown, so the caller should not log this failure again.
            aLogger.error(DownloadErrorCodes.EC_A6_000, errorMessage, e);
            throw new BackendCommunicationException("com.velnenor.cs.ma.download", errorMessage, e);
        }

        return services;
    }

    /**
     * Gets scripts from server, based on a given search criteria.
     * 
     * @param criteria to use in search for scripts
     * @return an array of DataScriptListInfo objects found on the server
     * @throws Ma3ServerException If communication with the MA3 server fails.
     */
    public DataScriptListInfo[] getScriptsFromServer(final DataServerUpdateSearchCriteria criteria) throws Ma3ServerException {
        // Both leading arguments are 0; only the criteria vary between calls.
        final GetMainScriptListForUserCall getMainScriptsCall = new GetMainScriptListForUserCall(0, 0, criteria);
        final String status =
                getMainScriptsCall.handleResponse(ServletCommunicator.sendWithAuthentication(getMainScriptsCall));
        // A null status means success; any other status is raised as Ma3ServerException with code
        // -113 and the status as message.
        if (status == null) {
            return getMainScriptsCall.getScriptList();
        } else {
            throw new Ma3ServerException(status,
                    -113);
        }
    }

    /**
     * The array is sized to the collection and filled in iteration order, so element order follows
     * the collection's iterator.
     */
    static DataIdentifier[] convertToDataIdentifiers(final Collection<Identifier> components) {
        final DataIdentifier[] identifiers = new DataIdentifier[components.size()];
        int i = 0;
        for (final Identifier identifier : components) {
            final String name = identifier.getName();
            final String value = identifier.getValue();
            identifiers[i] = new DataIdentifier(name, value);
            i++;
        }
        return identifiers;
    }
}
