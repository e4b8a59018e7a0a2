/*
 * Holds user-facing download message strings as public static fields. The static initializer runs
 * once at class load, loads the download_messages resource bundle and passes it with this class to
 * MessageBinder.bind. If the bundle cannot be found, getBundle throws MissingResourceException, so
 * class initialization fails.
 */
package com.velnenor.cs.ma.download.internal;

import com.velnenor.cs.generic.bind.MessageBinder;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class DownloadMessages {

    private static final String MESSAGES_FILE = "download_messages";

    public static String Downloading;
    public static String WaitingOnDownload;
    public static String PreparingDownload;
    public static String ServiceNotAccessibleAnymore;
    public static String ServiceNotAccessibleInvalidEnvironmentConfig;
    public static String SynchronizingProducts;
    public static String LocalDatabaseError;
    public static String CommunicationError;
    public static String ServiceNotMatchingAnymore;
    public static String ServiceDownloadError;
    public static String ServiceUpdateError;

    static {
        initialize(PropertyResourceBundle.getBundle(MESSAGES_FILE));
    }

    private static void initialize(final ResourceBundle messages) {
        MessageBinder binder = new MessageBinder();
        binder.bind(DownloadMessages.class, messages);
    }
    
    /**
     * Private, so the class is only used through its static fields.
     */
    private DownloadMessages() {
    }
}
