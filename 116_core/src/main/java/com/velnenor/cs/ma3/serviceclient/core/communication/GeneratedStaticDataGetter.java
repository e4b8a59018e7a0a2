/*
 * Fetches the server's startup data once and caches it, then answers startup-data, server-info,
 * formula and delete-timestamp requests from that cache. Every public getter checks aCached first
 * and, if it is false, calls setupCacheVariables, which builds the URL through the UrlBuilder,
 * downloads and objectifies a StartupData, and copies its parts into fields. A failed fetch leaves
 * aCached false, so the next getter call tries the download again.
 */
package com.velnenor.cs.ma3.serviceclient.core.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.common.ServerResponse;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.UrlCall;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetServerInfoResponse;
import com.sonyericsson.cs.ma3.common.communication.serviceclient.GetStartUpDataResponse;
import com.sonyericsson.cs.ma3.common.data.ng.ProductIdentificationFormula;
import com.sonyericsson.cs.ma3.common.data.ng.StartupData;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileSecurityOption;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataFileType;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataProdIdentificationFormula;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetServerInfoCall;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetStartUpDataCall;

import java.net.URL;
import java.util.HashMap;

/**
 * This class caches the generated static data fetched from the server.
 * 
 */
class GeneratedStaticDataGetter implements StaticDataGetter {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private final UrlBuilder aUrlBuilder;

    private final Objectifier aObjectifier;

    /**
     * The cached fields below are filled only by setupCacheVariables and hold their default values
     * until a fetch succeeds.
     */
    private DataFileSecurityOption[] aDataFileSecurityOptions;

    private DataFileType[] aDataFileTypes;

    private String aServerName;

    private ProductIdentificationFormula[] aProductIdentificationFormulas;

    private long[] aDeletedScriptIds;

    private long aLastDeleteTimeStamp;

    /** Flag telling whether the server data is cached. */
    private boolean aCached;

    /**
     * Creates a new instance of GeneratedStaticDataGetter.
     * 
     * @param aUrlBuilder
     *            UrlBuilder
     * @param aObjectifier
     *            Objectifier
     */
    public GeneratedStaticDataGetter(UrlBuilder aUrlBuilder,
            Objectifier aObjectifier) {
        this.aUrlBuilder = aUrlBuilder;
        this.aObjectifier = aObjectifier;
    }

    /**
     * Gets the supported filesecurity options.
     * 
     */
    @Override
    public ServerResponse getStartupDataResponse(GetStartUpDataCall aRequest) throws Ma3ServerException {
        // The first call does the network fetch. Later calls reuse the fields set by that fetch.
        if (!aCached) {
            setupCacheVariables();
        } else {
            aLogger.debug("Returning already internally cached contents");
        }
        return new GetStartUpDataResponse(
                aDataFileSecurityOptions, aDataFileTypes);
    }

    /**
     * Gets the server info, holding the server name and an empty map.
     */
    @Override
    public ServerResponse getServerInfo(GetServerInfoCall aRequest) throws Ma3ServerException {
        if (!aCached) {
            setupCacheVariables();
        } else {
            aLogger.debug("Returning already internally cached server name.");
        }

        // A new empty map is built on each call. Only the server name comes from the cache.
        return new GetServerInfoResponse(aServerName, new HashMap<String, String>());
    }

    /**
     * Setup cache variables from the remote startup data.
     * 
     * @throws Ma3ServerException
     *             when the remote startup data could not be fetched
     */
    private void setupCacheVariables() throws Ma3ServerException {
        aLogger.debug("Fetching generated static remotely...");
        StartupData startupData = null;
        try {
            // Any failure inside this try, including a download error or a missing list, ends in
            // the catch below.
            startupData = getRemoteStartupData();

            StringBuilder message = new StringBuilder();
            message.append("Fetched StaticData containing <")
                    .append(startupData.getFileSequrityOptionList().size())
                    .append("> filesecurityoptions, <");
            message.append(startupData.getFileTypeList().size()).append(
                    "> filetypes. Server name is <");
            message.append(startupData.getServerName()).append(">, <");
            message.append(
                    startupData.getProductIdentificationFormulaList().size())
                    .append(">");
            message.append(" ProductIdFormulas, <");
            // The deleted-script data is read from the first element of the list. An empty list
            // throws here and is reported as a failed fetch.
            message.append(startupData.getDeletedScriptList().get(0).getScriptIds().length);
            message.append("> Deleted scripts");
            aLogger.debug(message.toString());
            aDataFileSecurityOptions =
                    startupData.getFileSequrityOptionList()
                            .toArray(new DataFileSecurityOption[0]);
            aDataFileTypes = startupData.getFileTypeList().toArray(
                    new DataFileType[0]);
            aServerName = startupData.getServerName();
            // The list is copied into an array of the library type, so later changes to the list
            // do not reach this field.
            aProductIdentificationFormulas =
                    startupData.getProductIdentificationFormulaList().toArray(
                            new ProductIdentificationFormula[0]);
            aDeletedScriptIds = startupData.getDeletedScriptList().get(0).getScriptIds();
            aLastDeleteTimeStamp = startupData.getDeletedScriptList().get(0).getLastUpdated();
            // This is set only after every field has been assigned. If an earlier step throws, the
            // flag stays false even though some fields may already be overwritten.
            aCached = true;
        } catch (Exception e) {
            aLogger.debug("Could not fetch remote startupdata:"
                    + e.getMessage());
            // The cause is only logged as a message. Callers see a fixed text with code -1.
            throw new Ma3ServerException(
                    "Failed fetching remote startupdata", -1);
        }
    }

    /**
     * Build the URL used to fetch the startup data with.
     * 
     * @return URL
     */
    String buildStartupDataUrl() {
        // The Objectifier is passed along, so the URL can depend on the data format in use.
        return aUrlBuilder.buildStartupDataUrl(aObjectifier);
    }

    /**
     * Fetch the remote startup data.
     * 
     * @return StartupData
     * @throws Exception
     *             any exception that occurs when the remote startup data is fetched
     */
    private StartupData getRemoteStartupData() throws Exception {
        URL url = new URL(buildStartupDataUrl());
        UrlCall call = new UrlCall(url, aObjectifier, StartupData.class, true);
        aLogger.debug("Fetching remote startup data from url <" + url + ">");
        // The cast holds because the call is built with StartupData.class as the target type.
        return (StartupData) call.call();
    }

    @Override
    public DataProdIdentificationFormula[] getFormulas() throws Ma3ServerException {
        if (!aCached) {
            setupCacheVariables();
        } else {
            aLogger.debug("Returning already internally cached contents");
        }
        // The cached array itself is returned, so every caller gets the same instance.
        return aProductIdentificationFormulas;
    }

    @Override
    public long getLastDeleteTimeStamp() throws Ma3ServerException {
        if (!aCached) {
            setupCacheVariables();
        } else {
            aLogger.debug("Returning already internally cached timestamp.");
        }
        // If the fetch fails, the exception propagates instead of a stale or zero value being
        // returned.
        return aLastDeleteTimeStamp;
    }
}
