package com.velnenor.cs.ma3.core.update;

import com.velnenor.cs.generic.bind.MessageBinder;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * UpdateMessages is a utility class for accessing messages in the
 * update_messages.properties file.
 */
public class UpdateMessages {

    /**
     * Name of properties file containing the messages.
     */
    private static final String MESSAGES_FILE = "update_messages";

    /**
     * Progress message shown while an update file is downloaded.
     */
    public static String FILE_UPDATE_DOWNLOAD_PROGRESS_MESSAGE;

    static {
        // This runs on class load. If the bundle is missing, getBundle throws and class
        // initialization fails.
        initialize(PropertyResourceBundle.getBundle(MESSAGES_FILE));
    }

    private static void initialize(ResourceBundle aResources) {
        new MessageBinder().bind(UpdateMessages.class, aResources);
    }

    /**
     * The class exists only for its static fields and is never instantiated.
     */
    private UpdateMessages() {

    }
}
