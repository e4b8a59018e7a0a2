package com.velnenor.cs.ma3.core.update.metadata;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.Objectifier;
import com.sonyericsson.cs.ma3.common.communication.objectifiers.XStreamXmlObjectifier;
import com.sonyericsson.cs.ma3.common.data.serviceclient.DataApplicationFile;
import com.velnenor.cs.ma3.update.ta.TargetApplication;
import com.velnenor.cs.ma3.update.ta.TargetApplicationFile;
import com.velnenor.cs.ma3.update.ta.TargetApplicationFileXmlHelper;
import com.velnenor.cs.network.URLConnectionProvider;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public final class ApplicationFileSynchFactory {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private ApplicationFileSynchFactory() {
        // Utility classes should prevent instantiation
    }

    /**
     * @param metadataUrl the URL to the metadata file describing the latest released files
     * @param innerFiles the locally installed files relevant to the upgrade calculation
     * @return a product containing what the local installation needs to upgrade to the target version
     * @throws Exception if the metadata could not be retrieved or parsed
     */
    public static ApplicationFileSynchService getApplicationFileSynchService(String metadataUrl, List<DataApplicationFile> innerFiles)
            throws Exception {

        // The whole metadata file is fetched and parsed before the diff is built, so a network or
        // parse failure is thrown here and no service is returned.
        TargetApplication targetApplication = getRemoteApplicationData(metadataUrl, new XStreamXmlObjectifier());
        List<TargetApplicationFile> targetFileList = targetApplication.getFileList();
        String metaDataVersion = targetApplication.getVersion();

        // The local list is kept as given, so later changes to innerFiles change the result of
        // getSynchList().
        return new LocalFileSynchImpl(innerFiles, targetFileList, metaDataVersion);
    }

    private static TargetApplication getRemoteApplicationData(String aTargetUrl, Objectifier objectifier) throws Exception {

        URL url = new URL(aTargetUrl);
        aLogger.debug("Synching application towards file: " + url.toExternalForm());
        TargetApplicationFileXmlHelper appData = new TargetApplicationFileXmlHelper();
        // The connection comes from URLConnectionProvider and not from url.openConnection().
        URLConnection urlConnection = URLConnectionProvider.getInstance().openConnection(url);
        // Caching is switched off so that every check reads the current metadata rather than a
        // stored copy.
        urlConnection.setUseCaches(false);
        // The input stream is not closed in this method.
        return appData.parseXML(urlConnection.getInputStream());

    }
}
