/*
 * Reads update settings from the shared preference storage. The base URL, its format and the check
 * interval are captured when an instance is built. The download, apply and version-check switches
 * are read from storage on every call.
 */
package swup.ma.client.updateapplicationhandler;

import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

/**
 * Preferences accessor class.
 *
 */
public class UpdateApplicationPreferences
{
    private final String aUpdateApplicationBaseUrl;
    private final int aUpdateApplicationUrlFormat;
    private long aVersionCheckInterval;
    private PreferenceStorage aPreferenceStore;

    public UpdateApplicationPreferences()
    {
        aPreferenceStore = PreferenceStorageProvider.getStorageService();
        aUpdateApplicationBaseUrl = aPreferenceStore.getStringValue( UpdateProperties.UPDATE_APPLICATION_URL );
        aUpdateApplicationUrlFormat = aPreferenceStore.getIntegerValue( UpdateProperties.UPDATE_APPLICATION_URL_FORMAT );
        aVersionCheckInterval = aPreferenceStore.getLongValue( UpdateProperties.VERSION_CHECK_INTERVAL );
    }

    public String getUpdateApplicationUrl( String clientName, String osTag )
    {
        String url;
        // Example with base B, client c and OS tag windows: format 0 gives B/c/windows, and 1
        // gives B/c/update-application/windows. Format 2 treats B as a String.format pattern, so
        // B/%s gives B/c/update-application/windows. Any other number returns B unchanged.
        switch( aUpdateApplicationUrlFormat )
        {
            case 0:
                url = aUpdateApplicationBaseUrl + "/" + clientName + "/" + osTag;
                break;
            case 1:
                url = aUpdateApplicationBaseUrl + "/" + clientName + "/update-application/" + osTag;
                break;
            case 2:
                // A base without a placeholder ignores the client name here, since String.format
                // drops unused arguments.
                url = String.format( aUpdateApplicationBaseUrl, clientName ) + "/update-application/" + osTag;
                break;
            default:
                url = aUpdateApplicationBaseUrl;
        }
        return url;
    }

    public boolean isDownloadEnabled()
    {
        return aPreferenceStore.getBooleanValue( UpdateProperties.UPDATE_APPLICATION_DOWNLOAD );
    }

    public boolean isApplyEnabled()
    {
        return aPreferenceStore.getBooleanValue( UpdateProperties.APPLY_UPDATE );
    }

    public boolean isVersionCheckEnabled()
    {
        return aPreferenceStore.getBooleanValue( UpdateProperties.VERSION_CHECK );
    }

    public long getPeriodicVersionCheckInterval()
    {
        return aVersionCheckInterval;
    }
}
