/*
 * Refreshes the locally stored system tags from the server's start-up data, then loads translation
 * tables built from the database. The server is contacted only when it is reachable and the user
 * is authenticated. If it is not, or if the download fails, the tags already in the local database
 * stay in use. The two translation tables are set afterwards in every case, from whatever the
 * database then holds.
 */
package com.velnenor.cs.ma.fc.core.adapter;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;
import com.velnenor.cs.ma.fc.localdb.LocalDbSystemTag;
import com.velnenor.cs.ma3.client.servercomm.Ma3ServerException;
import com.velnenor.cs.ma3.serviceclient.core.communication.StaticDataGetter;
import com.velnenor.cs.ma3.serviceclient.core.communication.call.GetStartUpDataCall;
import com.velnenor.cs.ma3.serviceclient.core.file.SystemTagTranslationHelper;
import com.velnenor.cs.ma3.serviceclient.core.login.SecurityHandler;
import com.velnenor.cs.ma3.serviceclient.core.login.SecurityHandlerFactoryImpl;
import com.velnenor.cs.network.server.ServerConnectionManagerFactory;

import java.sql.SQLException;

/**
 * Class responsible for ensuring startup data is downloaded.
 *
 */
public class StartUpDataRetriever {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    
    /**
     * Source of the start-up data response that is passed to the call's handler.
     */
    private final StaticDataGetter aStaticDataGetter;

    /**
     * Constructor.
     * 
     * @param aStaticDataGetter
     *            Object to use for getting static data, start up data etc.
     */
    public StartUpDataRetriever(StaticDataGetter aStaticDataGetter) {
        this.aStaticDataGetter = aStaticDataGetter;
    }

    /**
     * Update the startup data.
     * 
     */
    public void updateStartUpData() {
        SecurityHandler securityHandler = SecurityHandlerFactoryImpl.getSecurityHandler();
        // serverAvailable is checked first, so the authentication check runs only when the server
        // is reachable.
        if (ServerConnectionManagerFactory.getInstance().getServerConnectionManager().serverAvailable(true)
                && securityHandler.isAuthenticated()) {
            replaceStartUpData();
        }
        try {
            // 2: file security option tags, 3: file type tags
            SystemTagTranslationHelper.setSystemTagTranslationTable(
                    LocalDbSystemTag.getFileSecurityOptionTagTranslationTable(),
                    2);
            SystemTagTranslationHelper.setSystemTagTranslationTable(
                    LocalDbSystemTag.getFileTypeTagTranslationTable(), 3);
        } catch (SQLException e) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_06F,
                    "Exception caught trying to retrieve start up data from server.", e);
        }

    }

    /**
     * Any failure, from the call or from the database, is logged and not rethrown, so
     * updateStartUpData still goes on to load the tables.
     */
    private void replaceStartUpData() {
        try {
            GetStartUpDataCall call = new GetStartUpDataCall();
            // handleCall throws before anything is deleted, so a failed response keeps the
            // existing tags.
            handleCall(call);
            aLogger.debug("Replace existing system tags in local database...");
            LocalDbSystemTag.deleteAllSystemTags();
            LocalDbSystemTag.insertSystemTags(call.getFileSecurityOptions());
            LocalDbSystemTag.insertSystemTags(call.getFileTypes());
            aLogger.debug("Done replacing existing system tags in local database.");
        } catch (SQLException e) {
            // SQLException and all other exceptions are logged under different error codes.
            aLogger.error(CoreAdapterErrorCodes.EC_B5_070, "An error occured while retrieving start up data.", e);
        } catch (Exception e) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_071, "An error occured while retrieving start up data.", e);
        }

    }

    /**
     * A null result from handleResponse counts as success. Any other value becomes the message of
     * a thrown Exception, which replaceStartUpData catches.
     */
    private void handleCall(GetStartUpDataCall aCall) throws Ma3ServerException, Exception {
        String errorMessage = aCall.handleResponse(aStaticDataGetter.getStartupDataResponse(aCall));
        if (errorMessage != null) {
            aLogger.debug("Error handling call:" + errorMessage);
            throw new Exception(errorMessage);
        }
    }
}
