package com.velnenor.cs.ma3.serviceclient.core.configuration;

import com.sonyericsson.cs.ma3.common.data.ng.FileExtension;
import com.velnenor.cs.ma.client.api.client.ClientInfo;
import com.velnenor.cs.ma.client.api.client.ClientInfoHelper;
import com.velnenor.cs.ma.fc.domain.filedownload.factory.HttpFileDownloaderFactory;
import com.velnenor.cs.ma3.core.update.AppSyncPreferences;
import com.velnenor.cs.ma3.core.update.PostUpdateAction;
import com.velnenor.cs.ma3.core.update.UpdateConfig;
import com.velnenor.cs.ma3.core.update.launch.UpdateLaunchConfig;
import com.velnenor.cs.ma3.serviceclient.core.communication.AppsynchUrlBuilder;
import com.velnenor.swup.filesystem.FileSystemHelper;

import java.util.Arrays;

/**
 * Builds the {@link UpdateConfig} of the running client, from the client info that the core was
 * started with and the application update preferences.
 */
public final class ApplicationUpdateConfigBuilder {

    /** The name of the local copy of the application's meta data file. */
    private static final String LOCAL_META_DATA_FILE_NAME = "targetapplication.xml";

    /**
     * Only static members are used, so instances are not allowed.
     */
    private ApplicationUpdateConfigBuilder() {
    }

    /**
     * Creates the update configuration of the running client: the meta data of its version and
     * its application files are looked for under the AppSync resource root.
     *
     * @return the update configuration
     */
    public static UpdateConfig createConfig() {
        ClientInfo vClientInfo = ClientInfoHelper.getClientInfo();
        String vVersion = vClientInfo.getVersion().getVersion();

        AppsynchUrlBuilder vUrlBuilder = new AppsynchUrlBuilder(vClientInfo.getUpdateApplicationName(), null);
        vUrlBuilder.setProtocolHostPort(new AppSyncPreferences().getAppsyncResourceUrlRoot());

        UpdateConfig vConfig = new UpdateConfig(vVersion);
        vConfig.setUpdateCheckURL(vUrlBuilder.buildApplicationMetaDataUrl(vClientInfo.getApplicationId(), vVersion,
                new FileExtension("xml")));
        vConfig.setBaseDownloadURL(vUrlBuilder.buildApplicationDataFileDirUrl(vVersion));
        vConfig.setApplicationDataPath(FileSystemHelper.getInstance().getAppDataPath());
        vConfig.setLocalMetaDataFileName(LOCAL_META_DATA_FILE_NAME);
        vConfig.setDownloaderFactory(new HttpFileDownloaderFactory());
        // A client without a GUI restarts quietly after the update.
        vConfig.setUpdateLaunchConfig(new UpdateLaunchConfig(vClientInfo.getExecName(), !vClientInfo.isUsingGUI()));
        vConfig.setPostUpdateActions(Arrays.<PostUpdateAction>asList(new WorkspaceUpdateAction(),
                new DriverUpdateAction()));
        return vConfig;
    }
}
