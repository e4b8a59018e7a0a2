package com.velnenor.cs.ma.download.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.UrlCall;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFileContent2Response;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetFileResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetIconResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetTessServiceResponse;
import com.sonyericsson.cs.ma3.common.data.ng.Binarifiable;
import com.sonyericsson.cs.ma3.common.data.ng.DistributedFileInfo;
import com.sonyericsson.cs.ma3.common.data.ng.FileExtension;
import com.sonyericsson.cs.ma3.common.data.ng.ServiceContent;
import com.sonyericsson.cs.ma3.common.data.ng.ServiceSearchHistory;
import com.sonyericsson.cs.ma3.common.data.ng.ServiceSearchResultEntry;
import com.sonyericsson.cs.ma3.common.data.ng.us.ScriptSearchInfo;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFile;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataGetFileKey;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataGetScriptKey;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIcon;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataIdentifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScript;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataScriptListInfo;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataServiceComposition;
import com.velnenor.cs.ma3.serviceclient.core.service.UpdateOptionCalculator;
import com.velnenor.cs.ma.domain.service.LegacyServiceId;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;
import com.velnenor.cs.ma.fc.localdb.DataScriptWrapper;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.UrlBuilder;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.ServerCall_ServiceClient;
import com.velnenor.cs.ma3.serviceclient.core.device.session.MatchingUpdateScripts;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handling of resource and meta data requests where the relevant information is contained in the
 * resource distribution information of a previously fetched NG entry.
 *
 */
public class GeneratedScriptResourceGetter implements ScriptResourceGetter {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final Objectifier aObjectifier;
    private final NGFileContentInfoGetter aFileContentGetter;
    private final UrlBuilder aUrlBuilder;
    private final UpdateOptionCalculator aUpdateOptionCalculator;
    /**
     * Set by getMatchingUpdateScripts; getTessServiceCall dereferences it, so that method must run
     * first or it throws NullPointerException.
     */
    private ServiceSearchResultEntry aSearchResultEntry;
    /**
     * Set only by getTessServiceCall; handleCalls refuses to run while this is still null, and
     * every lookup below reads from it.
     */
    private ServiceContent aServiceContent;

    /**
     * Constructor.
     * @param urlBuilder service client URL builder.
     * @param objectifier service client objectifier.
     * @param updateOptionCalculator instance of {@link UpdateOptionCalculator}
     */
    public GeneratedScriptResourceGetter(final UrlBuilder urlBuilder, final Objectifier objectifier,
            final UpdateOptionCalculator updateOptionCalculator) {
        aUrlBuilder = urlBuilder;
        aObjectifier = objectifier;
        // The file content getter shares the same URL builder, so both resolve URLs the same way.
        aFileContentGetter = new NGFileContentInfoGetter(urlBuilder);
        aUpdateOptionCalculator = updateOptionCalculator;
    }

    /**
     * Create an UrlCall for the specified URL, or null if it is invalid. Parameter T is the return
     * type (the class of the object obtained when the call is executed).
     */
    <T extends Binarifiable> UrlCall<T> createUrlCall(final String urlString,
                                                      final Class<T> type) {
        // Stays null when the URL is malformed; the failure is logged at info level and not
        // thrown.
        UrlCall<T> result = null;
        try {
            URL url = new URL(urlString);
            result = new UrlCall<>(url, aObjectifier, type, true);
        } catch (MalformedURLException e) {
            aLogger.info("" + urlString + " is not a valid URL. Message was: " + e.getMessage());
        }
        return result;
    }

    /**
     * Create an UrlCall for each specified URL String (skipping invalid URLs). Parameter T is the
     * return type (the class of the object obtained when the calls are executed).
     */
    <T extends Binarifiable> List<UrlCall<T>> createUrlCallList(final List<String> urlStrings,
                                                                final Class<T> type) {
        // Invalid URLs are dropped, so the result may be shorter than the input or empty; an empty
        // input gives an empty list.
        List<UrlCall<T>> result = new ArrayList<>();
        for (String urlString : urlStrings) {
            UrlCall<T> newCall = createUrlCall(urlString, type);
            if (newCall != null) {
                result.add(newCall);
            }
        }
        return result;
    }

    /**
     * Get the DataFile with the specified file version id from the service content of a
     * ServiceSearchResultEntry.
     *
     * @param fileVersionId the file version id to look for.
     * @return the matching DataFile object or null if not found.
     */
    DataFile getDataFile(final long fileVersionId) {
        // Linear scan; the first file with an equal version id wins if the content lists
        // duplicates.
        for (DataFile dataFile : aServiceContent.getFiles()) {
            if (fileVersionId == dataFile.getFileVersionId()) {
                return dataFile;
            }
        }
        aLogger.debug("Did not find any matching DataFile object with file version id "
                + fileVersionId + " when searching in cached service content.");
        return null;
    }

    /**
     * Get the DataIcon with the specified id from the service content of a ServiceSearchResultEntry.
     *
     * @param iconId the icon id to look for.
     * @return the matching DataIcon object or null if none is found.
     */
    DataIcon getDataIcon(final long iconId) {
        for (DataIcon dataIcon : aServiceContent.getIcons()) {
            if (iconId == dataIcon.getIconId()) {
                return dataIcon;
            }
        }
        aLogger.debug("Did not find any matching DataIcon object with icon id "
                + iconId + " when searching in cached service content.");
        return null;
    }

    /**
     * Get the DataScript with the specified domain id and script id from the service content of a
     * ServiceSearchResultEntry.
     *
     * @param aKey the domain id and script id to look for.
     * @return the matching DataScript object or null if not found.
     */
    DataScript getDataScript(final DataGetScriptKey aKey) {
        for (DataScript dataScript : aServiceContent.getScripts()) {
            if ((aKey.aDomainId == dataScript.getDomainId())
                    && (aKey.aScriptId == dataScript.getScriptId())) {
                return dataScript;
            }
        }
        aLogger.debug("Did not find any matching DataScript object with domain id "
                + aKey.aDomainId + " and script id " + aKey.aScriptId
                + " when searching in cached service content.");
        return null;
    }

    /**
     * Get the DistributedFileInfo with the specified fileContentInfoId from the service content of
     * a ServiceSearchResultEntry.
     *
     * @param fileContentInfoId the file content info id to look for.
     * @return the matching DistributedFileInfo object or a fallback object if none is found.
     */
    DistributedFileInfo getDistributedFileInfo(final long fileContentInfoId) {
        for (DistributedFileInfo distributedFilInfo
                : aServiceContent.getDistributedFileInfos()) {
            if (fileContentInfoId == distributedFilInfo.getFileContentInfoId()) {
                return distributedFilInfo;
            }
        }
        aLogger.debug("Did not find any matching DistributedFileInfo object"
                + " with file content info id "
                + fileContentInfoId + " when searching in cached service content.");
        // A missing entry is not an error here: a placeholder with zero values and an empty list
        // is returned, so callers never get null.
        DistributedFileInfo dummyFileInfo = new DistributedFileInfo(fileContentInfoId,
                0L, 0L, 0L, new ArrayList<>());
        return dummyFileInfo;
    }

    /**
     * Searches for the first ServiceSearchResultEntry matching the search criteria.
     *
     * @param identifiers criteria information (identifiers).
     * @return the first ServiceSearchResultEntry, or null if none was found.
     * @throws Ma3ServerException if a communication problem occurs
     */
    ServiceSearchResultEntry searchForMatchingServiceResult(DataIdentifier... identifiers)
            throws Ma3ServerException {

        // Passed to the URL builder as the lowest-priority search level.
        String lowestPriority = "common";
        FileExtension extension = aObjectifier.getExtension();
        List<String> unwrappedScriptSearchUrls = aUrlBuilder.buildScriptSearchUrls(identifiers,
                lowestPriority, extension);
        List<UrlCall<ServiceSearchHistory>> serviceSearchCalls =
                createUrlCallList(unwrappedScriptSearchUrls, ServiceSearchHistory.class);
        ParallelUrlCaller<ServiceSearchHistory> caller =
                new ParallelUrlCaller<>(serviceSearchCalls);
        try {
            // Only the first history returned is used; any other results are ignored.
            List<ServiceSearchHistory> serviceSearchHistories = caller.process(true);
            ServiceSearchResultEntry latestEntry = null;
            if (!serviceSearchHistories.isEmpty()) {
                ServiceSearchHistory serviceSearchHistory = serviceSearchHistories.get(0);
                // Only the first entry of the latest search result is taken; an empty history list
                // or empty entry list both give null.
                List<ServiceSearchResultEntry> list = serviceSearchHistory.getLatest()
                        .getServiceSearchResult().getServiceSearchResultEntryList();
                if (!list.isEmpty()) {
                    latestEntry = list.get(0);
                }
            }
            return latestEntry;
        } catch (Exception e) {
            String message = "Error getting script search info data using NG. Message was: "
                    + e.getMessage();
            aLogger.error(DownloadErrorCodes.EC_A6_003, message, e);
            throw new Ma3ServerException(message, e, -101);
        }
    }

    @Override
    public MatchingUpdateScripts getMatchingUpdateScripts(DataIdentifier[] dataIdentifiers,
            boolean multipleVersions) throws Ma3ServerException {
        // Stores the entry for later use by getTessServiceCall, overwriting any previous search,
        // even with null.
        aSearchResultEntry = searchForMatchingServiceResult(dataIdentifiers);
        List<ScriptSearchInfo> filteredScriptsSearchInfo;
        if (aSearchResultEntry != null) {
            filteredScriptsSearchInfo =
                    aSearchResultEntry.getScriptSearchInfoList().getScripts();
        } else {
            filteredScriptsSearchInfo = Collections.emptyList();
        }
        // Logs the count and names before filtering, so the log can show scripts that the
        // multiple-version filter later drops.
        aLogger.info(generateScriptHitDebugInfo(filteredScriptsSearchInfo));
        if (multipleVersions) {
            filteredScriptsSearchInfo = getMatchingScripts(filteredScriptsSearchInfo,
                    dataIdentifiers);
        }
        // Raw List type, as returned by the builder helper.
        List matches =
                MatchingUpdateScriptsBuilder.toDataUpdateScriptList(filteredScriptsSearchInfo);
        return new MatchingUpdateScriptsBuilder(matches,
                dataIdentifiers,
                aUpdateOptionCalculator).createMatchingUpdatesResult(multipleVersions);
    }

    /**
     * @param scripts the script info that is filtered in the update process
     * @return a string with debug info of filtered-in script
     */
    String generateScriptHitDebugInfo(final List<ScriptSearchInfo> scripts) {
        StringBuilder scriptInfo = new StringBuilder();
        scriptInfo.append("Found ");
        scriptInfo.append(scripts.size());
        scriptInfo.append(" services (using NG): ");
        for (ScriptSearchInfo script : scripts) {
            DataScriptListInfo dataScriptListInfo = script.getDataScriptListInfo();
            // Assumes each script has non-null list info; a null would throw NullPointerException
            // here.
            scriptInfo.append(dataScriptListInfo.aScriptName);
            scriptInfo.append(" (id=");
            scriptInfo.append(dataScriptListInfo.aScriptId);
            scriptInfo.append(", type=");
            scriptInfo.append(dataScriptListInfo.aServiceName);
            scriptInfo.append(") ");
        }
        return scriptInfo.toString();
    }

    /**
     * Identifies the scripts who's all required identifiers match the required identifiers of the
     * request.
     *
     * NOTE: This method can be baffling as the criteria identifiers are used as parameters to this
     * method, but used as rvalue in the comparisons made.
     *
     * @param matchedScripts list of all scripts matching the script search criteria.
     * @param identifiers the search criteria identifiers.
     * @return a list of scripts who's all required identifiers match the request identifiers.
     */
    List<ScriptSearchInfo> getMatchingScripts(List<ScriptSearchInfo> matchedScripts,
            DataIdentifier[] identifiers) {
        List<ScriptSearchInfo> filteredScriptsSearchInfo = new ArrayList<>();
        for (ScriptSearchInfo scriptSearchInfo : matchedScripts) {
            Set<DataIdentifier> requiredIdentifiers = scriptSearchInfo.getRequiredIdentifiers();
            // The values in reqIdCategories are used later to measure the number of different
            // categories in the required identifiers of the script
            Set<String> reqIdCategories = new HashSet<>();
            // The value requiredMatches counts the number of matches and is later compared to
            // reqIdCategories.size()
            int requiredMatches = 0;

            // If two required identifiers share a category, both are counted against one category.
            // Only one can equal the request's value for that category, so with exactly one match
            // the script passes; if both values are equal, 2 matches against 1 category fails.
            for (DataIdentifier reqIdentifier : requiredIdentifiers) {
                reqIdCategories.add(reqIdentifier.getCategory());
                if (isRequiredIdentifierMatching(reqIdentifier, identifiers)) {
                    requiredMatches++;
                }
            }
            // A script with no required identifiers has 0 categories and 0 matches, so it always
            // passes.
            if (reqIdCategories.size() == requiredMatches) {
                filteredScriptsSearchInfo.add(scriptSearchInfo);
            }
        }
        return filteredScriptsSearchInfo;
    }

    @Override
    public void handleCalls(final ServerCall_ServiceClient[] calls) throws Ma3ServerException {

        // getTessServiceCall must have selected service content first; without it no call can be
        // answered locally.
        if (aServiceContent == null) {
            throw new Ma3ServerException("No service content available!", -101);
        }

        // Calls are answered in array order; one unsupported type throws and leaves the remaining
        // calls unanswered.
        for (ServerCall_ServiceClient call : calls) {
            if (call instanceof GetFileCall) {
                handleGetFileCall((GetFileCall) call);
            } else if (call instanceof GetFileContent2Call) {
                handleGetFileContent2Call((GetFileContent2Call) call);
            } else if (call instanceof GetIconCall) {
                handleGetIconCall((GetIconCall) call);
            } else if (call instanceof GetTessServiceCall) {
                handleGetTessServiceCall((GetTessServiceCall) call);
            } else {
                // A RuntimeException, not a Ma3ServerException, so it is not covered by the
                // declared throws clause.
                throw new RuntimeException("Can not handle calls of type "
                        + call.getClass().getName());
            }
        }
    }

    /**
     * handleGetFileCall.
     * @param call the call to answer from the cached service content.
     */
    void handleGetFileCall(GetFileCall call) {
        DataGetFileKey[] fileKeys = call.getFileKeys();
        DataFile[] dataFiles = new DataFile[fileKeys.length];
        int index = 0;
        for (DataGetFileKey fileKey : fileKeys) {
            // A file that is not found leaves a null at its index, so the response stays the same
            // length as the request and lines up with its keys.
            DataFile dataFile = getDataFile(fileKey.aFileVersionId);
            dataFiles[index++] = dataFile;
        }
        GetFileResponse response = new GetFileResponse(dataFiles);
        call.handleResponse(response);
    }

    /**
     * handleGetFileContent2Call.
     * @param call the call to answer from the cached service content.
     * @throws Ma3ServerException if the requested file is not in the cached service content
     */
    void handleGetFileContent2Call(GetFileContent2Call call) throws Ma3ServerException {
        long fileVersionId = call.getFileVersionId();
        DataFile dataFile = getDataFile(fileVersionId);
        // Unlike handleGetFileCall, a missing file is an error here (code -103), because content
        // info cannot be built without it.
        if (dataFile != null) {
            long fileContentInfoId = dataFile.aFileContentInfoId;
            DistributedFileInfo distributedFileInfo = getDistributedFileInfo(fileContentInfoId);
            GetFileContent2Response response = aFileContentGetter.createGetFileContent2Response(
                    fileContentInfoId, distributedFileInfo);
            call.handleResponse(response);
        } else {
            String message = "The requested file (file version id=" + fileVersionId + ")"
                    + " could not be located using generated resource distribution.";
            throw new Ma3ServerException(message, -103);
        }
    }

    /**
     * handleGetIconCall.
     * @param call the call to answer from the cached service content.
     */
    void handleGetIconCall(GetIconCall call) {
        // A missing icon is passed on as a null icon in the response and is not treated as an
        // error.
        DataIcon dataIcon = getDataIcon(call.getIconId());
        GetIconResponse response = new GetIconResponse(dataIcon);
        call.handleResponse(response);
    }


    void handleGetTessServiceCall(GetTessServiceCall call) throws Ma3ServerException {
        DataServiceComposition serviceComposition = aServiceContent.getServiceComposition();
        GetTessServiceResponse response = new GetTessServiceResponse(serviceComposition);
        call.handleResponse(response);
    }

    /**
     * Inspects the data identifiers in the input and returns true if requiredIdentifierCategory is
     * found and the value of that found identifier matches the value of the current
     * requiredIdentifier.
     *
     * @param requiredIdentifier a DataIdentifier object that is required to get a match.
     * @param dataIdentifiers the DataIdentifier[] object defining the request identifiers.
     * @return true if this identifier have a match.
     */
    boolean isRequiredIdentifierMatching(DataIdentifier requiredIdentifier,
            DataIdentifier[] dataIdentifiers) {
        // Only the first identifier with the same category is compared; later ones in that
        // category are ignored. A category that does not occur in the request never matches.
        for (DataIdentifier referenceIdentifier : dataIdentifiers) {
            boolean equalCategory = requiredIdentifier.getCategory().equals(
                    referenceIdentifier.getCategory());
            if (equalCategory) {
                return requiredIdentifier.getValue().equals(referenceIdentifier.getValue());
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetTessServiceCall getTessServiceCall(DataScriptWrapper dataScriptWrapper) {
        LegacyServiceId id = dataScriptWrapper.getServiceId();
        long scriptId = id.getScriptId();
        // Needs the entry from an earlier getMatchingUpdateScripts call; it also picks the service
        // content that handleCalls will read from.
        aServiceContent = aSearchResultEntry.getServiceContent(scriptId);
        return new GetTessServiceCall(id, dataScriptWrapper.getSecurityPass());
    }
}
