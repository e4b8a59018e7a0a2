/*
 * Loads the localized text for the Core module once, when the class is first used, and puts it
 * into the public static String fields. The static block reads the core_messages bundle and passes
 * it, along with this class, to a MessageBinder. Each public field gets the text whose key matches
 * its name. Callers then read the fields directly, for example CoreMessages.SeriousError.
 */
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

    /**
     * Base name resolved on the classpath, so the default file is core_messages.properties and
     * locale variants add a suffix such as core_messages_de.properties.
     */
    private static final String MESSAGES_FILE = "core_messages";

    /**
     * Field names must match the property keys exactly, case included. The fields are not final,
     * so the binder can assign them after class loading. This also means any code can overwrite
     * them.
     */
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
    public static String SynchronizingService;
    public static String MainScriptExecution_ServiceExecutionTime;
    public static String SERVICE_ACTIONMESSAGE_SUCCESS;
    public static String ServerCall_ServerError;
    public static String DATABASE_ERROR_OBJECT_NOT_UNIQUE;
    public static String DATABASE_ERROR_NO_OBJECT;
    public static String DATABASE_ERROR_GENERAL;
    public static String DATABASE_ERROR_PASSWORD_USED;
    public static String DATABASE_ERROR_ACCESS_DENIED;
    public static String DATABASE_ERROR_UPDATED_RECORD;
    public static String DATABASE_ERROR_OBJECT_LOCKED;
    public static String DATABASE_ERROR_OBJECT_NOT_LOCKED;
    public static String DATABASE_ERROR_OBJECT_LOCKED_BY_OTHER;
    public static String ERROR_GENERAL;
    public static String ERROR_USER_ADVICE;
    public static String ERROR_SEE_LOGFILE;
    public static String ERROR_MISSING_USER_ALIAS;
    public static String ERROR_APP_METHOD_INITLOCALDB_FAILED_FINDING_DB_PATH;
    public static String ERROR_APP_METHOD_INITLOCALDB_FAILED_INIT_ENCRYPTION;
    public static String ERROR_APP_METHOD_INITSTATISTIC_INIT;
    public static String ERROR_APP_METHOD_LOGIN_DOWNLOADING_VSC;
    public static String ERROR_APP_METHOD_LOGIN_NEW_INSTALLATION_PACKAGE_REQUIRED;
    public static String ERROR_APP_METHOD_LOGIN_SERVERCONNECTION;
    public static String ERROR_APP_METHOD_LOGIN_VSC_STORE;
    public static String ERROR_APP_METHOD_SYNCHPRODUCTIDFORMULA_CALL;
    public static String ERROR_APP_METHOD_SYNCHPRODUCTIDFORMULA_DB;
    public static String ERROR_APP_METHOD_SYNCHPRODUCTIDFORMULA_SERVER;
    public static String YubiKeyDialogTitleText;
    public static String YubiKeyDialogCancelButton;
    public static String YubiKeyDialogDisconnected;
    public static String YubiKeyDialogOpenUserGuidePath;
    public static String YubiKeyDialogSkipButton;
    public static String YubiKeyDialogSkipButtonTooltip;
    public static String YubiKeyDialogSkipCheckbox;
    public static String YubiKeyInsertDongleText;
    public static String YubiKeyPressButtonText;
    public static String YubiKeySupportLinkText;
    
    static {
        // Uses the default locale. If no matching bundle exists, getBundle throws
        // MissingResourceException. Inside a static initializer this becomes an
        // ExceptionInInitializerError, and any later access to the class fails with
        // NoClassDefFoundError.
        ResourceBundle messages = PropertyResourceBundle
                .getBundle(MESSAGES_FILE);
        initialize(messages);
    }
    
    /**
     * Binding happens once per class load because it is only called from the static block.
     */
    private static void initialize(ResourceBundle resourceBundle) {
        new MessageBinder().bind(CoreMessages.class, resourceBundle);
    }
    
    /**
     * Private constructor to prevent instantiation
     */
    private CoreMessages() {
    }
}
