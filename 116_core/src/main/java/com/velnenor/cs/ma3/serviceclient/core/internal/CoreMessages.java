package com.velnenor.cs.ma3.serviceclient.core.internal;

import com.velnenor.cs.generic.bind.MessageBinder;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Localized resource messages for the Core module.
 * 
 * All the fields that have public visibility are bound to properties based on the string value of
 * their field names
 */
public class CoreMessages {

    private static final String MESSAGES_FILE = "core_messages";

    public static String SeriousError;
    public static String Success;
    public static String DeviceAlreadyActivated;
    public static String ActivationDongleMissing;
    public static String ActivationDongleSoftwareMissing;
    public static String ActivationDongleMissingUserNotAdmin;
    public static String NotAllowedToUseActivationDongle;
    public static String ServiceExecutionCompleted;
    public static String NoServiceSelected;
    public static String UnknownError;
    public static String FileDownloadFailed;
    public static String DeviceDisconnected;
    
    static {
        // The bundle is loaded once, when the class initializes. If "core_messages" cannot be
        // found, getBundle throws and CoreMessages cannot be loaded.
        ResourceBundle messages = PropertyResourceBundle
                .getBundle(MESSAGES_FILE);
        initialize(messages);
    }
    
    private static void initialize(ResourceBundle resourceBundle) {
        // The binder fills the public static String fields by matching field names to property
        // keys, so renaming a field changes which key it reads.
        new MessageBinder().bind(CoreMessages.class, resourceBundle);
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private CoreMessages() {
    }
}
