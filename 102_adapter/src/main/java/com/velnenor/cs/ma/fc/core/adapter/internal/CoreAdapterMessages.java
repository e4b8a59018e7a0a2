package com.velnenor.cs.ma.fc.core.adapter.internal;

import com.velnenor.cs.generic.bind.MessageBinder;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/** Initialize the message bundle used by the CoreAdapter. Import this when using localized core-messages.*/
public class CoreAdapterMessages {
    private static final String MESSAGES_FILE = "core_adapter_messages"; //$NON-NLS-1$
    static {
        // Runs once, when the class is first used. If the bundle cannot be found, getBundle throws
        // MissingResourceException and the class fails to initialize, so no message field can be
        // read.
        final ResourceBundle vResourceBundle = PropertyResourceBundle.getBundle(MESSAGES_FILE);
        initialize(vResourceBundle);
    }
    private static void initialize(ResourceBundle pResourceBundle) {
        MessageBinder vBinder = new MessageBinder();
        vBinder.bind(CoreAdapterMessages.class, pResourceBundle);
    }



    /** Error message for failed logging initialization.*/
    public static String ERROR_APP_METHOD_INITDEBUG_INIT;


    /** Constructor. Hide it... since this is used in a very unique way. Only for use with MessageBinding. */
    private CoreAdapterMessages() {
        //Don't create instances of this class. see comment in javadoc
    }
}
