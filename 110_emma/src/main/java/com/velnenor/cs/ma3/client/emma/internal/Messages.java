/*
 * Holds the localized user-facing texts of this bundle as public static String fields that Eclipse
 * NLS fills when the class is first loaded. The static initializer passes BUNDLE_NAME and this
 * class to NLS.initializeMessages, which reads the matching properties file and assigns each value
 * to the field whose name equals the key. After that the fields are plain strings that need no
 * lookup call. Callers such as DeveloperWorldLoginHandler read the fields directly, and neither
 * declaration order nor the blank-line groups matter to the binding.
 */
package com.velnenor.cs.ma3.client.emma.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Exhaustive list of externalized messages.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties files, resolved against this package: NLS looks for
     * emma_messages.properties and its locale-specific variants next to this class, so moving the
     * class or the file means changing this string.
     */
    private static final String BUNDLE_NAME = "com.velnenor.cs.ma3.client.emma.internal.emma_messages";

    /**
     * NLS assigns only public static non-final String fields, so each new text needs a field
     * declared like these plus a key of the same name in the properties files.
     */
    public static String AboutEmmaDialog_DialogTitle;
    public static String AboutEmmaDialog_OkButton;

    /**
     * As with every field, the name is the key, so renaming one here breaks its lookup unless
     * every properties file is changed alike.
     */
    public static String AddressEmma;
    public static String AddressDW;
    public static String AddressDrivers;
    public static String AddressPhoenixReinstall;
    public static String AddressNewPassword;
    public static String AddressRegisterUser;

    public static String ApplicationActionBarAdvisor_About;
    public static String ApplicationActionBarAdvisor_File;
    public static String ApplicationActionBarAdvisor_Help;
    public static String ApplicationActionBarAdvisor_HelpContents;
    public static String ApplicationActionBarAdvisor_Logout;
    public static String ApplicationActionBarAdvisor_ModifyIdentifiers;
    public static String ApplicationActionBarAdvisor_Preferences;
    public static String ApplicationActionBarAdvisor_Search;
    public static String ApplicationActionBarAdvisor_Tools;

    /**
     * Exit texts exist under both the ApplicationWorkbenchAdvisor and EmmaApplication prefixes;
     * each field binds to its own key, so editing one leaves the other unchanged.
     */
    public static String ApplicationWorkbenchAdvisor_ExitTitle;
    public static String ApplicationWorkbenchAdvisor_ExitWhileServicesRunningMessage;

    public static String ApplicationUpdateNgMethod_CheckingForApplicationUpdates;
    public static String ApplicationUpdateNgMethod_FailedToCheckForApplicationUpdatesMessage;
    public static String ApplicationUpdateNgMethod_FailedToCheckForApplicationUpdatesTitle;
    public static String ApplicationUpdateNgMethod_InvalidSignatureMessage;

    /**
     * EmmaApplication_ApplicationTerminating is the title of every fatal error dialog that
     * DeveloperWorldLoginHandler shows, whatever the message body.
     */
    public static String EmmaApplication_ApplicationTerminating;
    public static String EmmaApplication_ExitTitle;
    public static String EmmaApplication_ExitWhileServicesRunningMessage;

    public static String EmmaApplication_Os10WarningTitle;
    public static String EmmaApplication_Os10WarningMessage;
    public static String EmmaApplication_Os10WarningLink;
    public static String EmmaApplication_Os10WarningLabel;

    public static String EmmaApplication_XftWarningTitle;
    public static String EmmaApplication_XftWarningMessage;
    public static String EmmaApplication_DownloadPage;
    public static String EmmaApplication_Download;
    /**
     * The key spelling must match this field name exactly, including NeedAdiminstratorPrivileges,
     * or the text is not bound.
     */
    public static String EmmaApplication_NeedAdiminstratorPrivilegesTitle;
    public static String EmmaApplication_NeedAdiminstratorPrivilegesInfo;
    public static String EmmaApplication_NetworkConnectUnable;
    public static String EmmaApplication_NetworkConnectUnableInDeveloperWorld;
    public static String EmmaApplication_AlreadyRunningInfo;
    public static String EmmaApplication_AlreadyRunningTitle;
    public static String EmmaApplication_ForcedLogout;
    public static String EmmaApplication_ServerConnectUnable;
    /**
     * ServerConnectUnableInDeveloperWorld is shown when the server alias login returns no
     * AccessInfo.
     */
    public static String EmmaApplication_ServerConnectUnableInDeveloperWorld;
    public static String EmmaApplication_Terminating;
    public static String EmmaApplication_TerminatingInfo;
    public static String EmmaApplication_PleaseRestart;
    public static String EmmaApplication_UnexpectedErrorStartup;
    public static String EmmaApplication_DriversMissingTitle;
    public static String EmmaApplication_DriversMissingInfo;

    public static String EmmaLifecycleController_DetectingProxySettings;
    public static String EmmaLifecycleController_Initializing;
    public static String EmmaLifecycleController_LaunchingApplication;
    public static String EmmaLifecycleController_TestingNetworkConnection;


    /**
     * DeveloperWorldLoginHandler joins LoginHandler_ApplicationError and LoginHandler_LoginFailed
     * with a newline for unexpected login exceptions, and uses ApplicationErrorPleaseRestart for
     * EmmaException and any other throwable in the post-login sequence.
     */
    public static String LoginHandler_ApplicationError;
    public static String LoginHandler_ApplicationErrorPleaseRestart;
    /**
     * ApplicationErrorPleaseCheckPermissions serves both the offline and the online permissions
     * exception after login.
     */
    public static String LoginHandler_ApplicationErrorPleaseCheckPermissions;
    public static String LoginHandler_ChangePasswordFailed;
    /**
     * Shown when the access info lacks the DEVELOPER_WORLD access area.
     */
    public static String LoginHandler_DeveloperWorldUnknownOrBlockedAlias;
    public static String LoginHandler_EmmaLogin;
    public static String LoginHandler_Emma;
    public static String LoginHandler_XFT;
    public static String LoginHandler_EnterUserNameAndPassword;
    public static String LoginHandler_FailedToContactServer;
    public static String LoginHandler_FailedToContactServerInfo;
    public static String LoginHandler_IncorrectUserNamePassword;
    public static String LoginHandler_LoginFailed;
    public static String LoginHandler_LoginFailedServerUnavailable;
    public static String LoginHandler_MaximumAttemptsReached;
    public static String LoginHandler_NewPassword;
    public static String LoginHandler_NewPasswordRegistered;
    public static String LoginHandler_Offline;
    public static String LoginHandler_OfflineInfo;
    /**
     * The two synchronization errors map one to one to ProductSynchException and
     * SecurityStateSynchException in the post-login sequence.
     */
    public static String LoginHandler_ProductSynchronizationError;
    public static String LoginHandler_SecurityStateSynchronizationError;
    public static String LoginHandler_TooManyNewPasswordAttempts;
    public static String LoginHandler_Deleted;
    public static String LoginHandler_LockedOut;
    public static String LoginHandler_Disabled;
    public static String LoginHandler_ExpiredPassword;
    public static String LoginHandler_ForcedPasswordChange;
    public static String LoginHandler_PendingApproval;
    public static String LoginHandler_EmailNotVerified;
    public static String LoginHandler_UrlCopied;

    public static String LoginUIComposite_Cancel;
    public static String LoginUIComposite_GetNewPassword;
    public static String LoginUIComposite_GuestLogin;
    public static String LoginUIComposite_Login;
    public static String LoginUIComposite_NewUserRegistration;
    public static String LoginUIComposite_Password;
    /**
     * StartupProgressUIComposite_PleaseWait sits among the LoginUIComposite fields; position does
     * not affect binding, only the name does.
     */
    public static String StartupProgressUIComposite_PleaseWait;
    public static String LoginUIComposite_Settings;
    public static String LoginUIComposite_UserName;
    public static String LoginUIComposite_Version;
    public static String LoginUIComposite_Note;
    public static String LoginUIComposite_SecurityNote;
    public static String LoginUIComposite_Help;
    public static String LoginUIComposite_HelpUrl;

    public static String EmmaPreLogin_ProxyPacError;

    /**
     * Each numbered transition text ONE, TWO and THREE has a body field and a matching _Title
     * field.
     */
    public static String PhoenixTransitionPeriod_ONE;
    public static String PhoenixTransitionPeriod_ONE_Title;
    public static String PhoenixTransitionPeriod_TWO;
    public static String PhoenixTransitionPeriod_TWO_Title;
    public static String PhoenixTransitionPeriod_THREE;
    public static String PhoenixTransitionPeriod_THREE_Title;

    public static String FileUpdateDownloadProgressMessage;

    /**
     * These texts are grouped by prefix only; NLS binds each field independently of its
     * neighbours.
     */
    public static String DeviceUnitDescriptorTranslator_Activated;
    public static String DeviceUnitDescriptorTranslator_AndroidVersion;
    public static String DeviceUnitDescriptorTranslator_APPCPU_SW;
    public static String DeviceUnitDescriptorTranslator_Boot;
    public static String DeviceUnitDescriptorTranslator_CDF;
    public static String DeviceUnitDescriptorTranslator_SPC;
    public static String DeviceUnitDescriptorTranslator_Home_Calibration;
    public static String DeviceUnitDescriptorTranslator_DRM;
    public static String DeviceUnitDescriptorTranslator_FDR;
    public static String DeviceUnitDescriptorTranslator_FDR_Count;
    public static String DeviceUnitDescriptorTranslator_FDR_Latest;
    public static String DeviceUnitDescriptorTranslator_Flash_Memory;
    public static String DeviceUnitDescriptorTranslator_Language;
    public static String DeviceUnitDescriptorTranslator_Security_State;
    public static String DeviceUnitDescriptorTranslator_Flash_Timestamp;
    public static String DeviceUnitDescriptorTranslator_Rollback_Counter_Vbmeta;
    public static String DeviceUnitDescriptorTranslator_SW_Variant;
    public static String DialogUnsupportedOS_Message;
    public static String DialogUnsupportedOS_Title;
    
    public static String ChangePassword_InsufficientComplexity;
    public static String ChangePassword_RecentlyUsed;
    public static String ChangePassword_NoConnection;
    public static String PasswordExpirationWarning_Title;
    public static String PasswordExpirationWarning_Text;
    
    /**
     * Email texts pair a _Title field with a _Text field, apart from
     * EmailRequestSendMailButtonText and the two EmailExpiredWarning texts that share one title.
     */
    public static String EmailRequestSendMailButtonText;
    public static String EmailExpirationInformation_Title;
    public static String EmailExpirationInformation_Text;
    public static String EmailExpirationWarning_Title;
    public static String EmailExpirationWarning_Text;
    public static String EmailRequestSent_Title;
    public static String EmailRequestSent_Text;
    public static String EmailExpiredWarning_Title;
    public static String EmailExpiredWarningLocked_Text;
    public static String EmailExpiredWarningSoonLocked_Text;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor blocks instantiation; the class is used only through its static
     * fields, which the static initializer has filled by the time any of them is first read.
     */
    private Messages() {
    }
}
