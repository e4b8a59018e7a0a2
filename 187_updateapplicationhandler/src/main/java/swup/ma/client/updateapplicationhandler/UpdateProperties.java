package swup.ma.client.updateapplicationhandler;

import com.velnenor.cs.osgi.preferences.PreferenceKey;

/**
 * Update preferences.
 */
public final class UpdateProperties
{
    /**
     * Common prefix for every preference key in this class.
     */
    private static final String QUALIFIER = "application.update";

    /**
     * Enable/disable downloading for update application files (Update.exe).
     */
    public static final PreferenceKey<Boolean> UPDATE_APPLICATION_DOWNLOAD =
        new PreferenceKey<Boolean>(QUALIFIER, "download", true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Enable/disable do really apply update application files (Update.exe).
     */
    public static final PreferenceKey<Boolean> APPLY_UPDATE =
        new PreferenceKey<Boolean>(QUALIFIER, "apply", true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * The main URL prefix for downloading application update files.
     */
    public static final PreferenceKey<String> UPDATE_APPLICATION_URL =
        new PreferenceKey<String>(QUALIFIER, "url", "https://downloads.vendor.example", PreferenceKey.ScopeType.DEFAULT);

    /**
     * The predefined <b>format</b> value of the update application URL <b>(To be used together with UPDATE_APPLICATION_URL)</b>
     */
    public static final PreferenceKey<Integer> UPDATE_APPLICATION_URL_FORMAT =
        new PreferenceKey<Integer>(QUALIFIER, "url.format", 1, PreferenceKey.ScopeType.DEFAULT);

    /**
     * Enable/Disable periodic connection to the repository to check for new versions.
     */
    public static final PreferenceKey<Boolean> VERSION_CHECK =
        new PreferenceKey<Boolean>(QUALIFIER, "version.check", true, PreferenceKey.ScopeType.DEFAULT);

    /**
     * If VERSION_CHECK preference is set to true, defines the interval between connections to the repository.
     */
    public static final PreferenceKey<Long> VERSION_CHECK_INTERVAL =
        new PreferenceKey<Long>(QUALIFIER, "version.check.interval", Long.valueOf(15), PreferenceKey.ScopeType.DEFAULT);

    private UpdateProperties()
    {
        //hidden
    }
}
