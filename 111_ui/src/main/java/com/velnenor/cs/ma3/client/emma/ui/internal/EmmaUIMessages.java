/*
 * Loads the user-facing text for this UI bundle from a properties resource and exposes each entry
 * as a static String field. When the class is first initialized, its static block passes the
 * bundle base name and this class to NLS.initializeMessages. That call reads the matching
 * properties files and assigns each value, by reflection, to the field whose name equals the key.
 * Callers then read the fields directly; no method has to be called first, because reading any of
 * these non-constant fields triggers that one-time initialization. The fields are process-wide
 * shared state, and their values follow the default locale in effect at that first access.
 */
package com.velnenor.cs.ma3.client.emma.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Container for externalized strings.
 */
public class EmmaUIMessages extends NLS {

    /**
     * Dotted base name that NLS turns into a path for a .properties resource in this package,
     * looked up through this class's loader. NLS tries the most specific locale suffix first and
     * then falls back to the plain file. For a default locale of zh_CN, it tries
     * emma_ui_messages_zh_CN.properties, then emma_ui_messages_zh.properties, then
     * emma_ui_messages.properties. The NON-NLS marker only tells the Eclipse tooling that this
     * literal itself is not translatable text.
     */
    private static final String BUNDLE_NAME = "com.velnenor.cs.ma3.client.emma.ui.internal.emma_ui_messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, EmmaUIMessages.class);
    }

    /**
     * Private so the class is never instantiated; all access goes through the static fields, which
     * NLS fills on the class object rather than on any instance.
     */
    private EmmaUIMessages() {
    }

    /**
     * NLS can only assign a field that is public, static and not final. Adding final here, or
     * narrowing visibility, would leave the key unread and the field without its text.
     */
    public static String AppearancePreferencePage_ChangedThemeTitle;

    /**
     * No field in this class may have an initializer, not even "= null". Static initializers run
     * in textual order, and these fields follow the static block. An initializer would therefore
     * overwrite the value NLS has just loaded.
     */
    public static String AppearancePreferencePage_ChangedThemeToDefault;

    /**
     * If the properties files have no key with this exact name, NLS does not leave the field null.
     * It assigns a placeholder text naming the missing key and the bundle, so the problem shows up
     * in the UI rather than as a NullPointerException.
     */
    public static String AppearancePreferencePage_UseDarkMode;

    /**
     * The name is matched against the key case-sensitively and character for character. This entry
     * has no prefix, unlike its neighbours, and its key in the file must have no prefix either.
     */
    public static String ActivationDongleAuthenticationError;
    /**
     * Values are read once, during class initialization. Changing the default locale later does
     * not reload these fields, because the static block never runs a second time in the same class
     * loader.
     */
    public static String ApplicationNotificationUI_ErrorTitle;
    public static String ApplicationNotificationUI_Information;
    public static String ApplicationNotificationUI_OfflineText;
    public static String ApplicationStatus_FailedToCommunicateWithServerTitle;
    public static String AutoServiceSelectionCheckbox_AutoRunTheService;
    /**
     * Each dialog has its own key even for short labels such as Cancel or Ok. Translating or
     * changing one of them leaves the others untouched, and deleting one does not fall back to a
     * similar-looking key.
     */
    public static String ChangePasswordDialog_Cancel;
    public static String ChangePasswordDialog_CantChangeWhenOffline;
    public static String ChangePasswordDialog_ConfirmPasswordLabel;
    public static String ChangePasswordDialog_EnterNewPassword;
    public static String ChangePasswordDialog_NewPassword;
    public static String ChangePasswordDialog_NewPasswordLabel;
    public static String ChangePasswordDialog_Ok;
    public static String ChangePasswordDialog_OldPasswordLabel;
    public static String ChangePasswordDialog_PasswordRules;
    public static String ChangePasswordDialog_RepeatPassword;
    public static String CheckForUpdatesHandler_CheckingText;
    public static String CheckForUpdatesHandler_CheckingTitle;
    public static String CheckForUpdatesHandler_NoAppUpdateText;
    public static String CheckForUpdatesHandler_NoAppUpdatesTitle;
    public static String CheckForUpdatesHandler_UpdateFailedText;
    public static String CheckForUpdatesHandler_UpdateFailedTitle;
    /**
     * Where a value carries positional arguments such as {0} or {1}, the caller fills them with
     * NLS.bind. The field itself always holds the raw text with the braces still in place.
     */
    public static String CollectLogFilesAction_Archiving;
    public static String CollectLogFilesAction_FailedToCollect;
    public static String CollectLogFilesAction_FileDialogTitle;
    public static String CollectLogFilesAction_FileExist;
    public static String CollectLogFilesAction_LogFilesCollected;
    public static String CollectLogFilesAction_OverwriteExistingFile;
    /**
     * Declaration order has no effect on loading, because NLS matches by name alone. Moving,
     * sorting or regrouping fields is harmless as long as names are unchanged.
     */
    public static String ColumnMenu_ResetToDefaults;
    public static String ColumnMetaData_SalesItem;
    public static String ColumnMetaData_AndroidVersion;
    public static String CommunicationModeComposite_UART;
    public static String CommunicationModeComposite_USB;
    public static String ConnectDeviceInstructionsUI_ConnectADevice;
    public static String ConnectDeviceInstructionsUI_ConnectAUsbPhoneOrAccessory;
    public static String ConnectedDevice_NotAvailable;
    public static String ConnectedDevice_Unknown;
    public static String ConnectionStatusContribution_OfflineMode;
    public static String ConnectionStatusContribution_OnlineMode;
    public static String ConnectorDetailsView_AdditionalInfo;
    public static String ConnectorDetailsView_ConnectedItem;
    public static String ConnectorDetailsView_Connector;
    public static String ConnectorDetailsView_Customization;
    public static String ConnectorDetailsView_SalesItem;
    public static String ConnectorDetailsView_FileSystem;
    public static String ConnectorDetailsView_IMEI;
    public static String ConnectorDetailsView_InternalError;
    public static String ConnectorDetailsView_MemoryConfiguration;
    public static String ConnectorDetailsView_Model;
    public static String ConnectorDetailsView_MoreInfo;
    public static String ConnectorDetailsView_RenameConnector;
    public static String ConnectorDetailsView_SelectedService;
    public static String ConnectorDetailsView_SimLock;
    public static String ConnectorDetailsView_SimLocked;
    public static String ConnectorDetailsView_SimUnlocked;
    public static String ConnectorDetailsView_Software;
    /**
     * A key can be present in the properties file without a field here. NLS then ignores the value
     * and, when its debug option is on, reports it as unused. Removing a field without removing
     * its key therefore does not break loading.
     */
    public static String ConnectorListContextMenu_DeregisterConnector;
    public static String ConnectorListView_Model;
    public static String ConnectorListView_Name;
    public static String ConnectorListView_SortByConnectorName;
    public static String ConnectorListView_SortByConnectorType;
    public static String ConnectorListView_SortByModel;
    public static String ConnectorListView_SortByStatus;
    public static String ConnectorListView_Status;
    public static String ConnectorNameVerifier_CannotRename;
    public static String ConnectorNameVerifier_DuplicateName;
    public static String ConnectorNameVerifier_MustEnterConnectorName;
    public static String ConnectorPreferencePage_ConnectorSettings;
    /**
     * When a key appears twice in one properties file, the later line replaces the earlier one
     * while the file is parsed. Only that last value reaches this field.
     */
    public static String ConnectorRowDrawer_Percent;
    public static String ConnectorToolTipGenerator_ApplyingService;
    public static String ConnectorToolTipGenerator_AttentionNeeded;
    public static String ConnectorToolTipGenerator_DownloadingService;
    public static String ConnectorToolTipGenerator_Identifying;
    public static String ConnectorToolTipGenerator_NoConnectedDevice;
    public static String ConnectorToolTipGenerator_NoConnectedDeviceAutoService;
    public static String ConnectorToolTipGenerator_SelectService;
    public static String ConnectorToolTipGenerator_ServiceAborted;
    public static String ConnectorToolTipGenerator_ServiceCompletedSuccessfully;
    public static String ConnectorToolTipGenerator_ServiceCompletedSuccessfullyIntermediate;
    public static String ConnectorToolTipGenerator_ServiceCompletedSuccessfullyActivation;
    public static String ConnectorToolTipGenerator_ServiceFailed;
    public static String CopyToClipBoard_Copy;
    public static String DeregisterConnectorHandler_ConnectorBusy;
    public static String DeregisterConnectorHandler_ConnectorBusyMessage;
    public static String DeregisterConnectorHandler_Deregister;
    public static String DeregisterConnectorHandler_NoSelectedConnector;
    public static String DeregisterConnectorHandler_NoSelectedConnectorMessage;
    public static String DeregisterConnectorHandler_ReallyRemove;
    public static String DeviceCleanupPreferencePage_Description;
    public static String DeviceCleanupPreferencePage_IntervalLeadText;
    public static String DeviceCleanupPreferencePage_IntervalTooShortErrorMessage;
    public static String DeviceCleanupPreferencePage_LimitHelpText;
    public static String DeviceCleanupPreferencePage_LimitLeadText;
    public static String DeviceCleanupPreferencePage_LimitTooLowErrorMessage;
    /**
     * This key and DeviceCleanupPreferencePage_LimitHelpText differ only by one underscore and are
     * two separate entries. Each needs its own line in the properties files, and merging or
     * deleting one does not affect the other.
     */
    public static String DeviceCleanupPreferencePage_Limit_HelpText;
    public static String DeviceLogPreferencePage_DeviceSessionLogFileLocation;
    public static String DeviceLogPreferencePage_EnableDeviceSessionLog;
    public static String DeviceLogPreferencePage_SaveFailedMessage;
    public static String DeviceLogPreferencePage_SessionLog;
    public static String DonglesErrorMessage_Deactivated;
    public static String DonglesErrorMessage_DongleUsedOnOtherClient;
    public static String DonglesErrorMessage_NoNetwork;
    public static String DonglesErrorMessage_NotRegistered;
    public static String DonglesErrorMessage_NotRegisteredUser;
    public static String DonglesErrorMessage_NotValid;
    public static String DonglesErrorMessage_VerificationError;
    /**
     * The underscore and the text before it are just part of the key. NLS treats the whole field
     * name as one flat string and applies no grouping or nesting by prefix.
     */
    public static String DonglesErrorMessage_Title;
    public static String DonglesPreferencePage_ReleaseToken;
    public static String DonglesPreferencePage_SetAccessTokenKey;
    public static String DonglesPreferencePage_NoAccessTokenSet;
    public static String DonglesPreferencePage_Issued;
    public static String DonglesPreferencePage_Expired;
    public static String DonglesPreferencePage_Expires;
    public static String DonglesPreferencePage_ExpiresSoon;
    /**
     * A locale-specific file may omit keys. NLS fills every field it finds in the most specific
     * file, then takes the still-unassigned ones from the less specific files. A translation
     * missing this key shows the text from the plain file instead of the missing-key placeholder.
     */
    public static String DonglesPreferencePage_YubiKey;
    public static String DownloadServices_CompletedSuccessfully;
    public static String DownloadServices_DownloadCompleted;
    public static String DownloadServices_DownloadFailed;
    /**
     * A key must be a valid Java identifier to have a field here. Property keys containing dots,
     * dashes or spaces can never be mapped to this class, even if they are present in the file.
     */
    public static String DownloadServices_PercentCompleted;
    public static String DownloadServices_SuccessfullyDownloaded;
    public static String DownloadServices_TotalSize;
    public static String DownloadServicesJob_FailedServiceDownload;
    public static String DownloadServicesJob_FailedDownload;
    public static String EmailExpirationInformation_Title;
    /**
     * Renaming a field means renaming its key in the plain file and in every locale file. If only
     * the plain file is updated, the translated files silently fall back to the plain text for
     * this entry.
     */
    public static String EmmaClientRestartDelegate_NewApplicationVersionDetails;
    public static String EmmaClientRestartDelegate_NewApplicationVersionRestart;
    public static String EmmaClientRestartDelegate_NewApplicationVersionTitle;
    public static String EmmaDialog_OKButton;
    public static String EmmaDialog_ExitButton;
    public static String EmmaDialog_CopyUrl;
    public static String EmmaDialog_UrlCopied;
    public static String EmmaProgressDialog_Cancel;
    /**
     * The class is initialized once per class loader under the JVM's initialization lock. Threads
     * that read a field after that see the loaded value without any extra synchronization.
     */
    public static String EmmaProxySettingsUI_ProxyPacError;
    public static String ExtractServiceDialog_ExtractService;
    public static String ExtractServiceDialog_ExtractSelected;
    public static String ExtractServiceDialog_SaveServiceExtract;
    public static String ExtractServiceDialog_ExtractingTaskMessage;
    public static String ExtractServiceDialog_ServiceExtractionFailed;
    public static String ExtractServiceDialog_ServiceExtractionDoneMessage;
    public static String ExtractServiceDialog_SelectOutputStructure;
    public static String ExtractServiceDialog_BaseFolder;
    public static String ExtractServiceDialog_SelectFolder;
    public static String ExtractServiceDialog_FolderStructurePattern;
    public static String ExtractServiceDialog_Parameters;
    public static String ExtractServiceDialog_SpecifiesTheFolderStructure;
    /**
     * Because the fields are public and not final, any code can assign a new string to them at run
     * time. Such an assignment replaces the text for every later reader in the whole process.
     */
    public static String ExtractServiceDialog_InvalidPattern;
    public static String ExtractServiceDialog_OutputPreview;
    public static String ExtractServiceDialog_InvalidFolder;
    public static String ExtractServiceDialog_FolderDoesNotExist;
    public static String ExtractServiceDialog_InvalidPatternExtractor;
    public static String ExtractServiceDialog_UsedPattern;
    public static String ExtractServiceDialog_SpecifyValidPattern;
    public static String ExtractServiceDialog_ResetPattern;
    public static String ExtractServiceDialog_SelectOneService;
    public static String ExtractServiceDialog_Note;
    /**
     * This key has no prefix, so its text is looked up by this exact bare name.
     */
    public static String FileUpdateDownloadProgressMessage;
    public static String HttpProxyDialog_Cancel;
    public static String HttpProxyDialog_Configuration;
    public static String HttpProxyDialog_ConfigurationOk;
    public static String HttpProxyDialog_ConnectionOk;
    public static String HttpProxyDialog_InvalidConfiguration;
    public static String HttpProxyDialog_NotConnected;
    public static String HttpProxyDialog_Ok;
    public static String HttpProxyDialog_TestConnection;
    public static String HttpProxyDialog_TestingConnection;
    public static String HttpProxySettings_AutoConfig;
    public static String HttpProxySettings_Direct;
    public static String HttpProxySettings_FailedToAccessServerMessage;
    public static String HttpProxySettings_FailedToAccessServerTitle;
    public static String HttpProxySettings_HttpProxy;
    public static String HttpProxySettings_Manual;
    public static String HttpProxySettings_NoProxy;
    public static String HttpProxySettings_Port;
    public static String HttpProxySettings_Proxy;
    public static String HttpProxySettings_ProxyServer;
    public static String ImportServiceArchiveDialog_Cancel;
    public static String ImportServiceArchiveDialog_ErrorDuringImport;
    public static String ImportServiceArchiveDialog_FailedToImport;
    public static String ImportServiceArchiveDialog_FailedToImportOneOrMore;
    public static String ImportServiceArchiveDialog_Import;
    public static String ImportServiceArchiveDialog_ImportingServices;
    public static String ImportServiceArchiveDialog_ImportServices;
    public static String ImportServiceArchiveDialog_NoServiceSelected;
    public static String ImportServiceArchiveDialog_SelectAtLeastOneService;
    public static String ImportServiceArchiveDialog_SelectServices;
    public static String ImportServiceArchiveDialog_ServiceImport;
    public static String InvalidCredentialsDialog_Cancel;
    public static String InvalidCredentialsDialog_EnterNewPassword;
    public static String InvalidCredentialsDialog_NewCredentials;
    public static String InvalidCredentialsDialog_Ok;
    public static String InvalidCredentialsDialog_Password;
    public static String InvalidCredentialsDialog_UserName;
    public static String LanguagePreferencePage_AutomaticSelection;
    public static String LanguagePreferencePage_ChangedLanguageInfo;
    public static String LanguagePreferencePage_ChangedLanguageTitle;
    public static String LanguagePreferencePage_Chinese;
    public static String LanguagePreferencePage_English;
    public static String LanguagePreferencePage_FailedToReadMessage;
    public static String LanguagePreferencePage_FailedToReadTitle;
    public static String LanguagePreferencePage_FailedToSaveMessage;
    public static String LanguagePreferencePage_FailedToSaveTitle;
    /**
     * Short prefix-free keys such as this one and MoreInformation are the same single field for
     * every caller. Editing the value changes every place that reads it.
     */
    public static String LessInformation;
    public static String LocalDataUpdater_deleteServicesTask;
    public static String LocalUpdateDialog_AreYouSure;
    public static String LocalUpdateDialog_Close;
    public static String LocalUpdateDialog_ConfirmDelete;
    public static String LocalUpdateDialog_DeleteError;
    public static String LocalUpdateDialog_DeleteErrorInfo;
    public static String LocalUpdateDialog_DeleteSelected;
    public static String LocalUpdateDialog_ExportSelected;
    public static String LocalUpdateDialog_FailedToImportServices;
    public static String LocalUpdateDialog_FailedToUpdateServices;
    public static String LocalUpdateDialog_Import;
    public static String LocalUpdateDialog_ManageLocalServices;
    public static String LocalUpdateDialog_MustBeOnline;
    public static String LocalUpdateDialog_MustBeOnlineExtract;
    public static String LocalUpdateDialog_OpenServiceArchive;
    public static String LocalUpdateDialog_SaveServiceExport;
    public static String LocalUpdateDialog_UpdateError;
    public static String LocalUpdateDialog_UpdateSelected;
    public static String LocalUpdateHandler_FailedToUpdate;
    public static String LocalUpdateHandler_DeletingService;
    public static String LocalUpdateHandler_ServicePrefix;
    public static String LocalUpdateHandler_SkippingServiceUpdate;
    /**
     * The spelling of this name has to stay identical in the properties files. Changing it on only
     * one side leaves the field with the missing-key placeholder.
     */
    public static String LocalUpdateHandler_SucessfullyUpdated;
    public static String LocalUpdateHandler_UpdatingServices;
    public static String LocalUpdateHandler_UpdatingServicesTask;
    public static String LocalServiceHandler_ServiceArchiveCreated;
    public static String LocalServiceHandler_ServiceExporter;
    public static String LocalServiceHandler_ServiceExportFailed;
    public static String LocalServiceHandler_SuccessfullyExportedMessage;
    public static String PatternValidator_InvalidPattern;
    public static String PatternValidator_ParameterMustBeLast;
    public static String PatternValidator_RequiredParameter;
    public static String PatternValidator_EmptyParameter;
    public static String PatternValidator_BracesMismatch;
    public static String PatternValidator_InvalidCharacter;
    public static String PatternValidator_BadFolderSeparator;
    public static String PatternValidator_NotStartWithForwardSlash;
    /**
     * Order is not alphabetical at this point, which is fine for the reasons above; a search by
     * name is the reliable way to find an entry.
     */
    public static String ModelUtil_Usb;
    public static String MoreInfoDialog_DialogTitle;
    public static String MoreInfoDialog_Ok;
    public static String MoreInformation;
    public static String NetworkError;
    public static String NewPasswordDialog_Cancel;
    public static String NewPasswordDialog_Email;
    public static String NewPasswordDialog_EnterUsernameEmailAndPassword;
    public static String NewPasswordDialog_ErrorPleaseTryAgain;
    public static String NewPasswordDialog_GeneralError;
    public static String NewPasswordDialog_InvalidNameOrEmail;
    public static String NewPasswordDialog_NewPassword;
    public static String NewPasswordDialog_NewPasswordRequestFailed;
    public static String NewPasswordDialog_NewPasswordRequestedMessage;
    public static String NewPasswordDialog_NewPasswordRequestedTitle;
    public static String NewPasswordDialog_Submit;
    public static String NewPasswordDialog_TooManyFailedAttempts;
    public static String NewPasswordDialog_UserName;
    /**
     * If a properties line sets this key to nothing after the equals sign, the field gets an empty
     * string. It does not get the missing-key placeholder, because the key is present.
     */
    public static String No;
    public static String OnlineModeContribution_ToolTipGoOffline;
    public static String OnlineModeContribution_ToolTipGoOnline;
    public static String OpenUserGuidePath;
    public static String P2PPreferencePage_UsePeerToPeerFileSharing;
    public static String P2PStatusContribution_DisablingP2P;
    public static String P2PStatusContribution_EnablingP2P;
    public static String P2PStatusContribution_FailedToStart;
    public static String P2PStatusContribution_Off;
    public static String P2PStatusContribution_OnBothDownloadingAndUploading;
    public static String P2PStatusContribution_OnDownloading;
    public static String P2PStatusContribution_OnNoTraffic;
    public static String P2PStatusContribution_OnUploading;
    public static String PeriodicCheckForUpdates_DownloadingUpdateText;
    public static String PeriodicCheckForUpdates_DownloadingUpdateTitle;
    public static String PeriodicCheckForUpdates_UpdateFailedText;
    public static String PeriodicCheckForUpdates_UpdateFailedTitle;
    /**
     * Adding a new text means adding both a field declared like its neighbours and a key of the
     * same name in at least the plain properties file. With only the field, the placeholder is
     * shown.
     */
    public static String PopupCalendar_SelectADateAndPressEnter;
    public static String ProductInformationDialog_DialogTitle;
    public static String ProductInformationDialog_CloseButton;
    public static String ProductInformationDialog_Search;
    public static String ProductInformationDialog_Name;
    public static String PromptUI_Cancel;
    public static String PromptUI_Ok;
    public static String PromptUI_ShowReportButton;
    public static String ProxyLoginDialog_InvalidLoginMessage;
    public static String ProxyLoginDialog_InvalidLoginTitle;
    public static String ProxyLoginDialog_PasswordLabel;
    public static String ProxyLoginDialog_ProxyAuthentication;
    public static String ProxyLoginDialog_UserName;
    public static String RegisterUserDialog_Cancel;
    public static String RegisterUserDialog_CommunicationError;
    public static String RegisterUserDialog_FailedRetry;
    public static String RegisterUserDialog_FillInTheForm;
    public static String RegisterUserDialog_LegendMandatory;
    public static String RegisterUserDialog_NewUserRegistration;
    public static String RegisterUserDialog_PasswordAlreadyUsed;
    public static String RegisterUserDialog_RegistrationFailedTitle;
    public static String RegisterUserDialog_RegistrationSuccessfulMessage;
    public static String RegisterUserDialog_RegistrationSuccessfulTitle;
    public static String RegisterUserDialog_Submit;
    public static String RegisterUserDialog_UnknownError;
    public static String RegisterUserDialog_UserNameAlreadyExists;
    public static String ReportDialog_IMEI;
    public static String ReportDialog_SupportLinkText;
    public static String ReportDialog_Title;
    public static String ReportDialog_UpdateSessionID;
    public static String SearchInputComposite_Model;
    public static String SearchInputComposite_MustBeOnline;
    public static String SearchInputComposite_ServerSearch;
    public static String SearchInputComposite_TextSearch;
    public static String SearchInputComposite_TextSearchToolTip;
    public static String ServerUpdateDialog_DialogTitle;
    public static String ServerUpdateDialog_DownloadErrorMessage;
    public static String ServerUpdateDialog_DownloadServices;
    public static String ServerUpdateDialog_FindServices;
    public static String ServerUpdateDialog_SearchErrorMessage;
    public static String ServerUpdateDialog_SearchErrorTitle;
    public static String ServerUpdateDialog_SelectNone;
    public static String ServerUpdateHandler_DownloadingServicesTask;
    public static String ServerUpdateHandler_SearchingForMatchingServices;
    public static String ServerUpdateHandler_SearchingForServices;
    public static String ServiceDetailsProgress_Finalizing;
    /**
     * Whatever characters the value holds are returned unchanged. Only a caller's later formatting
     * step, such as NLS.bind, gives meaning to braces in it.
     */
    public static String ServiceDetailsProgressUI_Percent;
    public static String ServiceDetailsUI_Log;
    public static String ServiceDetailsView_ConnectAPhoneOrAccessory;
    public static String ServiceExecutionWrapper_ApplyingTheService;
    public static String ServiceExecutionWrapper_DownloadCanceledInfo;
    public static String ServiceExecutionWrapper_FailedToDownloadServiceInfo;
    public static String ServiceExecutionWrapper_FailedToRunService2Info;
    public static String ServiceExecutionWrapper_FailedToRunServiceTitle;
    public static String ServiceExecutionWrapper_FailedToSynchronizeService;
    public static String ServiceExecutionWrapper_IdentificationCompletedSuccessfullyInfo;
    public static String ServiceExecutionWrapper_IdentificationFailedInfo;
    public static String ServiceExecutionWrapper_IdentificationFailedTitle;
    public static String ServiceExecutionWrapper_IdentifyingTitle;
    public static String ServiceExecutionWrapper_InsufficientDiskSpace;
    public static String ServiceExecutionWrapper_NoMatchingServicesInfo;
    public static String ServiceExecutionWrapper_NoMatchingServicesTitle;
    public static String ServiceExecutionWrapper_NotAvailable;
    public static String ServiceExecutionWrapper_Running;
    public static String ServiceExecutionWrapper_RunningIdentificationMessage;
    public static String ServiceExecutionWrapper_ServerErrorInfo;
    public static String ServiceExecutionWrapper_ServerErrorNotAccessibleAnymore;
    public static String ServiceExecutionWrapper_ServerErrorFileChunkFailed;
    public static String ServiceExecutionWrapper_ServerErrorMismatchedFileSize;
    public static String ServiceExecutionWrapper_ServiceNotAccessibleInvalidEnvironmentConfig;
    public static String ServiceExecutionWrapper_ServiceSelectionTitle;
    public static String ServiceExecutionWrapper_SuccessfullyCompleted;
    public static String ServiceExecutionWrapper_PartiallyCompleted;
    public static String ServiceExecutionWrapper_SynchronizingServiceTitle;
    public static String ServiceExecutionWrapper_UpdatingServiceInfo;
    public static String ServiceExporter_ExportingTaskMessage;
    public static String ServiceFinishedPrompt_Close;
    public static String ServiceFinishedPrompt_Restart;
    public static String ServiceListFilterComposite_ColumnVisibilityToolTip;
    /**
     * The field holds only the text from the file. Any parsing or use of that text as a pattern
     * happens in the code that reads it, not in this class.
     */
    public static String ServiceListItem_DateFormat;
    public static String ServiceListLogic_Domain;
    public static String ServiceListLogic_ServiceName;
    public static String ServiceListLogic_ServiceType;
    /**
     * This key and ServiceListTableComposite_XServicesSelected are separate entries. A caller
     * picks one or the other, and neither is derived from the other here.
     */
    public static String ServiceListTableComposite_1ServiceSelected;
    public static String ServiceListTableComposite_SelectAllService;
    public static String ServiceListTableComposite_DeselectAllService;
    public static String ServiceListTableComposite_CheckService;
    public static String ServiceListTableComposite_CopyServiceInfo;
    public static String ServiceListTableComposite_DownloadInBackground;
    public static String ServiceListTableComposite_DownloadInBackgroundToolTip;
    public static String ServiceListTableComposite_NoServiceSelected;
    public static String ServiceListTableComposite_Remove;
    public static String ServiceListTableComposite_UncheckService;
    public static String ServiceListTableComposite_UseCheckbox;
    /**
     * Like every entry, it is assigned only if its key exists. Otherwise it carries the
     * placeholder text, which would then be passed to any formatting the caller performs.
     */
    public static String ServiceListTableComposite_XServicesSelected;
    public static String ServiceListTableMetaData_Domain;
    public static String ServiceListTableMetaData_Model;
    public static String ServiceListTableMetaData_Modified;
    public static String ServiceListTableMetaData_ServiceId;
    public static String ServiceListTableMetaData_ServiceName;
    public static String ServiceListTableMetaData_ServiceType;
    public static String ServiceListUI_AllServices;
    public static String ServiceListUI_ApplyService;
    public static String ServiceListUI_Cancel;
    public static String ServiceListUI_EditConfiguration;
    public static String ServiceListUI_EditConfigurationTooltip;
    public static String ServiceListUI_NoSelectedService;
    public static String ServiceListUI_SelectService;
    public static String ServiceListUI_DownloadedServices;
    public static String ServiceListUI_ViewAll;
    public static String ServiceListUI_YouHaveToSelectService;
    public static String ServiceListUIHelper_Filter;
    public static String ServiceListUIHelper_FilterToolTip;
    public static String ServiceListUIHelper_ServiceProperties;
    /**
     * This field and its two neighbours with suffixes share a prefix but are three independent
     * keys. NLS does not fall back from a suffixed key to the shorter one.
     */
    public static String ServiceNotAccessibleAnymore;
    public static String ServiceNotAccessibleAnymoreAccessRevoked;
    public static String ServiceNotAccessibleAnymoreMissingResource;
    public static String ServiceProperties_AlreadyActivated;
    public static String ServiceProperties_AndroidVersion;
    public static String ServiceProperties_AppSw_ARB;
    public static String ServiceProperties_Description;
    public static String ServiceProperties_EraseUserData;
    public static String ServiceProperties_ExportServiceOnly;
    public static String ServiceProperties_FileInformation;
    public static String ServiceProperties_JumpOsMessage;
    public static String ServiceProperties_JumpOsMessageToolTip;
    public static String ServiceProperties_JumpOsSuggestionErrorTitle;
    public static String ServiceProperties_JumpOsSuggestionErrorMessage;
    public static String ServiceProperties_KeepUserData;
    public static String ServiceProperties_NoFileInformation;
    public static String ServiceProperties_RetreivingFileInfo;
    public static String ServiceProperties_RollbackMessage;
    public static String ServiceProperties_RollbackMessageToolTip;
    public static String ServiceProperties_RollbackMessageNFC;
    public static String ServiceProperties_SalesItems;
    public static String ServiceProperties_ShowFileInfo;
    public static String ServiceProperties_Size;
    public static String ServiceProperties_SubsequentActivationNotRequired;
    public static String ServiceProperties_SubsequentActivationRequired;
    public static String ServiceProperties_TestVersion;
    public static String ServiceProperties_ToClipBoardAndroidVersion;
    public static String ServiceProperties_ToClipBoardAppSw_ARB;
    public static String ServiceProperties_ToClipBoardDescription;
    public static String ServiceProperties_ToClipBoardFileInformation;
    public static String ServiceProperties_ToClipBoardSalesItems;
    public static String ServiceProperties_ToClipBoardSize;
    public static String ServiceProperties_ToClipBoardTestVersion;
    public static String ServiceSelectionLogic_AutoServiceNotAvailableForDevice;
    public static String ServiceSelectionLogic_AutoServiceNotAvailableForDeviceTitle;
    public static String ServiceSelectionLogic_AutoServiceNotAvailableInfo;
    public static String ServiceSelectionLogic_NoServiceSelectedInfo;
    public static String ServiceSelectionLogic_NoServiceSelectedTitle;
    public static String SessionModelUpdater_ActivationExecuted;
    public static String SessionModelUpdater_ActivationNeeded;
    public static String SessionModelUpdater_ActivationNotNeeded;
    public static String SessionModelUpdater_B2BAdjustmentExecuted;
    public static String SessionModelUpdater_CustomizeExecuted;
    public static String SessionModelUpdater_ActivationPerformed;
    public static String SessionModelUpdater_DeviceAlreadyActivatedTitle;
    /**
     * The key spelling has to match this field exactly in every properties file. Fixing the
     * spelling in one place alone breaks the lookup for that entry.
     */
    public static String SessionModelUpdater_DeviceAlreayActivatedInfo;
    public static String SessionModelUpdater_DeviceInMTPModeInfo;
    public static String SessionModelUpdater_DeviceInMTPModeTitle;
    public static String SessionModelUpdater_DeviceReachedEOSInfo;
    public static String SessionModelUpdater_DeviceReachedEOSTitle;
    public static String SessionModelUpdater_DeviceBlockedTACInfo;
    public static String SessionModelUpdater_DeviceBlockedTACTitle;
    public static String SessionModelUpdater_Finalizing;
    public static String SessionModelUpdater_GenericXCSInDeviceInfo;
    public static String SessionModelUpdater_GenericXCSInDeviceTitle;
    public static String SessionModelUpdater_IntermediateText;
    public static String SessionModelUpdater_LogUserSupportInformation;
    public static String SessionModelUpdater_ModifiedSWInDeviceInfo;
    public static String SessionModelUpdater_ModifiedSWInDeviceTitle;
    public static String SessionModelUpdater_RefurbishExecuted;
    public static String SessionModelUpdater_RefurbishTPUExecuted;
    public static String SessionModelUpdater_UnmodifiedSWInDeviceInfo;
    public static String SessionModelUpdater_UnmodifiedSWInDeviceTitle;
    public static String SslProxySettings_Direct;
    public static String SslProxySettings_InvalidProxySettings;
    public static String SslProxySettings_ManualConfig;
    public static String SslProxySettings_Port;
    public static String SslProxySettings_ProxyServer;
    public static String SslProxySettings_SameAsHttp;
    public static String SslProxySettings_SslProxy;
    public static String SystemLogPreferencePage_ChooseLogLevel;
    public static String SystemLogPreferencePage_ChooseLogLevelInfo;
    public static String SystemLogPreferencePage_DebugDesc;
    public static String SystemLogPreferencePage_Note;
    public static String SystemLogPreferencePage_TraceDesc;
    public static String TableContentsInfo_ShowingAll;
    public static String TableContentsInfo_ShowingFiltered;
    /**
     * Names can start with a digit after the prefix, because the whole string stays a legal
     * identifier. A key beginning with a digit could not have a field at all.
     */
    public static String TimeLeftTextCreator_1day;
    public static String TimeLeftTextCreator_1hour;
    public static String TimeLeftTextCreator_1minute;
    public static String TimeLeftTextCreator_AlmostDone;
    public static String TimeLeftTextCreator_Days;
    public static String TimeLeftTextCreator_Hours;
    public static String TimeLeftTextCreator_Minutes;
    public static String TimeLeftTextCreator_Seconds;
    public static String TitleUpdater_Obsolete;
    public static String TitleUpdater_Title;
    public static String TitleUpdater_WorkingOffline;
    public static String USBPreferencePage_Important;
    public static String USBPreferencePage_USBSettings;
    public static String USBPreferencePage_USBWarning;
    public static String UnknownModelPickerDialog_DialogTitle;
    public static String UnknownModelPickerDialog_OkButton;
    public static String UnknownModelPickerDialog_CancelButton;
    public static String UnknownModelPickerComposite_ModelField;
    public static String UnknownModelPickerComposite_SelectOne;
    /**
     * These length-rule labels are plain text loaded like all the others. Nothing in this class
     * enforces or checks the limits their names mention.
     */
    public static String UserDataComposite_0To500Chars;
    public static String UserDataComposite_0To50Chars;
    public static String UserDataComposite_1To20Chars;
    public static String UserDataComposite_1To50Chars;
    public static String UserDataComposite_5To100CharsMustIncludeSpecial;
    public static String UserDataComposite_City;
    public static String UserDataComposite_Company;
    public static String UserDataComposite_ConfirmPassword;
    public static String UserDataComposite_Country;
    public static String UserDataComposite_Email;
    public static String UserDataComposite_First3CharsCannotBeTheSame;
    public static String UserDataComposite_Firstname;
    public static String UserDataComposite_LastName;
    public static String UserDataComposite_MobilePhone;
    public static String UserDataComposite_MustContainDigit;
    public static String UserDataComposite_MustContainLetter;
    public static String UserDataComposite_MustNotBeTheSameAsUserName;
    public static String UserDataComposite_MustNotReusePassword;
    public static String UserDataComposite_OfficePhone;
    public static String UserDataComposite_OnlyAZAnd09Allowed;
    public static String UserDataComposite_Password;
    public static String UserDataComposite_PasswordCaseSensitive;
    public static String UserDataComposite_PasswordLength;
    public static String UserDataComposite_PasswordsDontMatch;
    public static String UserDataComposite_SelectACountry;
    public static String UserDataComposite_SelectAState;
    public static String UserDataComposite_SelectOne;
    public static String UserDataComposite_State;
    public static String UserDataComposite_Street;
    public static String UserDataComposite_UserDescription;
    public static String UserDataComposite_UserName;
    public static String UserDataComposite_UserName5To10Chars;
    public static String UserDataComposite_UserNameCaseSensitive;
    public static String UserDataComposite_ZipCode;
    /**
     * Reading any field here, even one near the end, triggers the same single initialization that
     * loads all fields at once.
     */
    public static String UserSettingsWorkbenchPreferencePage_UnableToViewOffline;
    public static String UserSettingsWorkbenchPreferencePage_UserSettingsChangePassword;
    public static String UserSettingsWorkbenchPreferencePage_UserSettingsDisabled;
    /**
     * Last field; the class defines no methods, so lookup is entirely field access after the
     * static block has run.
     */
    public static String Yes;
}
