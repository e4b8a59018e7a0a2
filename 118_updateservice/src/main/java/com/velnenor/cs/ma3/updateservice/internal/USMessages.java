/*
 * Holds the update service's user-interface strings as public static fields and fills them from
 * the "us_messages" resource bundles for a chosen locale. A static initializer runs setLocale with
 * the JVM default locale when the class loads, and later calls to setLocale rebind every field for
 * a new locale. setLocale loads a localized bundle through EnglishFallbackControl, so a locale
 * without its own bundle resolves to English, plus a separate English bundle, and hands both to
 * MessageBinder. getLocale reports the locale that was actually resolved. getAllStrings reads the
 * bound values back by reflection.
 */
package com.velnenor.cs.ma3.updateservice.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bind.MessageBinder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Externalized Strings.
 *
 */
public class USMessages {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Base name shared by both getBundle lookups in setLocale; being static final and not public,
     * it is skipped by getAllStrings.
     */
    final static String US_MESSAGES_FILE = "us_messages"; //$NON-NLS-1$

    /**
     * Locale of the localized bundle that was actually loaded, which can differ from the requested
     * one. Stays null until a setLocale call succeeds, and keeps its previous value when a lookup
     * fails.
     */
    private static Locale aLocale;

    // The following fields are filled in by the MessageBinder from the resource bundles.
    public static String AlreadyRunning_Info;
    public static String AlreadyRunning_Title;
    public static String Android4Upgrade_ingress;
    public static String Android4Upgrade_paragraph1;
    public static String Android4Upgrade_paragraph2;
    public static String Application_Unavailable;
    public static String Application_UnavailableInfo;
    public static String Application_UnexpectedError;
    public static String Application_UnexpectedErrorInfo;
    public static String Application_Version;
    public static String BackupGoodIdea;
    public static String Backup_BackupInfo;
    public static String Backup_How;
    public static String Backup_HowToBackup;
    public static String Backup_HowToBackupClose;
    public static String Backup_Why;
    public static String BeforeUpdatingPhone;
    public static String Button_Back;
    public static String Button_Cancel;
    public static String Button_Exit;
    public static String Button_Next;
    public static String Button_No;
    public static String Button_Ok;
    public static String Button_Previous;
    public static String Button_Retry;
    public static String Button_UpdateMore;
    public static String Button_Yes;
    public static String CheckUsbCable;
    public static String Confirm_ChoiceUpdateInfo;
    public static String Confirm_ChoiceUpdateResetInfo;
    public static String Confirm_ConfirmInstallation;
    public static String Confirm_Install;
    public static String Confirm_Note;
    public static String Confirm_PopUpConfirmInfoEraseAll;
    public static String Confirm_PopUpConfirmTitle;
    public static String Confirm_Reinstall;
    public static String Confirm_ReinstallInfo;
    public static String Confirm_SelectType;
    public static String Confirm_UpToDateInfo;
    public static String Confirm_UpToDatePhone;
    public static String Confirm_UpToDateProduct;
    public static String Confirm_Update;
    public static String Confirm_UpdateAvailableInfo;
    public static String Confirm_UpdateAvailableInfoPhone;
    public static String Confirm_UpdateAvailablePhone;
    public static String Confirm_UpdateAvailableProduct;
    public static String Confirm_UserDataLost;
    public static String Confirm_UserDataLostEraseAll;
    public static String Confirm_UserDataLostConfirm;
    public static String Connect_CheckingConnectedPhone;
    public static String Connect_CheckingConnectedProduct;
    public static String Connect_ConnectingPhone;
    public static String Connect_ConnectingDevice;
    public static String Connect_ModifiedPhone;
    public static String Connect_UnsupportedProduct;
    public static String Connect_UnsupportedProductInfo;
    public static String Connect_UpdateProcessPhone;
    public static String Connect_UpdateProcessDevice;
    public static String Finished_Finished;
    public static String Finished_InstallationFailed;
    public static String Finished_InstallationFailedPhoneLost;
    public static String Update;
    public static String UpdateCompleted;
    public static String Finished_InstallationFailedDownloadError;
    public static String Finished_InstallationFailedProductLost;
    public static String Finished_InstallationFailedRetryPhone;
    public static String Finished_InstallationFailedRetryProduct;
    public static String Finished_InstallationSuccessful;
    public static String Finished_NoUpdatesInfoPhone;
    public static String Finished_NoUpdatesInfoProduct;
    public static String Finished_NoUpdatesPhone;
    public static String Finished_NoUpdatesProduct;
    public static String Finished_PhoneUpdated;
    public static String Finished_ProductUpdated;
    public static String Finished_UpdateFailed;
    public static String FormFactor_PcCard;
    public static String FormFactor_ShowAccessories;
    public static String FormFactor_ShowAll;
    public static String FormFactor_ShowClamshell;
    public static String FormFactor_ShowPda;
    public static String FormFactor_ShowQwerty;
    public static String FormFactor_ShowSlider;
    public static String FormFactor_ShowStick;
    public static String FormFactor_ShowSwivel;
    public static String FormFactor_ShowTablet;
    public static String Install_DoNotDisconnectPhone;
    public static String Install_DoNotDisconnectDevice;
    public static String Install_DownloadAndInstall;
    public static String Install_DownloadCompleted;
    public static String Install_Downloading;
    public static String Install_FinalizingInfo;
    public static String Install_Installing;
    public static String Install_InstallingSoftwarePhone;
    public static String Install_InstallingSoftwareDevice;
    public static String Install_PleaseBePatient;
    public static String LanguagePopUp_LanguageSettings;
    public static String LanguagePopUp_SelectLanguage;
    public static String LicenseDialog_Title;
    public static String MakeSureBatteryIsHalfFull;
    public static String MakeSurePhoneDisconnected;
    public static String MakeSureDeviceDisconnected;
    public static String Number_10;
    public static String Number_11;
    public static String Number_12;
    public static String Number_13;
    public static String Number_14;
    public static String Number_15;
    public static String Number_16;
    public static String Number_17;
    public static String Number_18;
    public static String Number_19;
    public static String Number_1;
    public static String Number_20;
    public static String Number_2;
    public static String Number_3;
    public static String Number_4;
    public static String Number_5;
    public static String Number_6;
    public static String Number_7;
    public static String Number_8;
    public static String Number_9;
    public static String PathStep_Confirm;
    public static String PathStep_Connect;
    public static String PathStep_Finished;
    public static String PathStep_Install;
    public static String PathStep_Product;
    public static String ProductTracker_FailedToCheckForUpdates;
    public static String ProductTracker_FailedToCheckForUpdatesInfo;
    public static String ProductTracker_FailedToDetectProduct;
    public static String ProductTracker_FailedToDetectProductInfo;
    public static String Product_Go_Directly_To;
    public static String Product_SelectPhone;
    public static String Product_SelectProduct;
    public static String Product_Select_By_Type;
    public static String Product_Select_Model;
    public static String ProxyLogin_LginErrorMessage;
    public static String ProxyLogin_LginErrorTitle;
    public static String ProxyLogin_LoginCancelButton;
    public static String ProxyLogin_LoginOKButton;
    public static String ProxyLogin_LoginPasswordLabel;
    public static String ProxyLogin_LoginTitle;
    public static String ProxyLogin_LoginUsernameLabel;
    public static String ReleaseNotes_WhatsNew;
    public static String ReleaseNotes_UnsupportedLanguage;
    public static String ReleaseNotes_ReleaseNotes;
    public static String ReleaseNotes_MoreDetails;
    public static String Startup_Initializing;
    public static String Startup_NoNetworkMsg;
    public static String Startup_NoNetworkTitle;
    public static String Startup_ProgressCheckingUpdates;
    public static String Startup_ProgressConfigureNetwork;
    public static String Startup_ProgressInitializing;
    public static String Startup_ProgressServerConnect;
    public static String Startup_ProgressSynchronizing;
    public static String Startup_Welcome;
    public static String Storage_CheckStatusBarLowMemory;
    public static String Storage_DisconnectUsbFromPhone;
    public static String Storage_StartPhone;
    public static String Storage_TipLowMemory;
    public static String Storage_Title;
    public static String Storage_VerifyStorageHeading;
    public static String Storage_VerifyStorageInfo;
    public static String Storage_Verified;
    public static String USFrame_UpdateService;
    public static String USFrame_UpdateServicePro;
    public static String Welcome_BeforeYouStart;
    public static String Welcome_BringTheLatestSoftware;
    public static String Welcome_Exit;
    public static String Welcome_HowtoBackup;
    public static String Welcome_Instruction;
    public static String Welcome_Language;
    public static String Welcome_LicenseAgreementLink;
    public static String Welcome_NoteLiveView;
    public static String Welcome_RecommendBackup;
    public static String Welcome_Start;
    public static String Welcome_Welcome;
    public static String EOS_Title;
    public static String EOS_Body;
    public static String EOS_Instr0;
    public static String EOS_Instr1;
    public static String EOS_Instr2;
    public static String EOS_Instr3;
    public static String EOS_Instr4;

    static {
        // Binds the fields at class load so they are set before first use; if no bundle is found,
        // the error is only logged and the fields stay null.
        setLocale(Locale.getDefault());
    }

    /**
     * The parameter shadows the static field of the same name, which is why the field is written
     * as USMessages.aLocale below.
     */
    public static void setLocale(Locale aLocale) {
        try {
            // With EnglishFallbackControl, a request for fr_CA with no French bundle goes on to
            // try "en" instead of the JVM default locale, which the standard Control would use.
            ResourceBundle localized = PropertyResourceBundle.getBundle(US_MESSAGES_FILE,
                    aLocale, new EnglishFallbackControl());
            // Loaded without regard to the requested locale, so the binder receives an English
            // bundle alongside the localized one.
            ResourceBundle standard = PropertyResourceBundle.getBundle(US_MESSAGES_FILE,
                    new Locale("en")); //$NON-NLS-1$
            // Runs only after both lookups have succeeded; if either getBundle throws, nothing is
            // rebound and the fields keep their earlier values.
            new MessageBinder().bind(USMessages.class, localized, standard);
            //we get the so-far used locale from the bundle
            USMessages.aLocale = localized.getLocale();
            aLogger.info("Setting locale to \'" + USMessages.aLocale + "\' (requested locale was \'" + aLocale + "\')."); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
        } catch (MissingResourceException e) {
            // Reached when either bundle lookup fails; the old strings and locale stay in place
            // and the caller gets no exception.
            aLogger.error(UpdateServiceErrorCodes.EC_B6_000,
                    "No translations for USMessages were found: " + e.getMessage(), e); //$NON-NLS-1$
        }
    }

    /**
     * Returns the resolved locale, not the one last requested; null if no setLocale call has
     * succeeded yet.
     */
    public static Locale getLocale() {
        return aLocale;
    }

    /**
     * Private so the class is used only through its static members.
     */
    private USMessages() {
        //Disable instantiation.
    }

    /**
     * @return All Strings defined in this class.
     */
    public static String[] getAllStrings() {
        // The order of getDeclaredFields is not specified, so callers must not rely on the result
        // following the declaration order of the fields.
        Field[] fields = USMessages.class.getDeclaredFields();
        List<String> strings = new ArrayList<String>();

        for (Field field : fields) {
            // Requires the modifiers to equal exactly public plus static. This skips the private
            // logger and locale, the package-private constant, and any field that also carries
            // final.
            if (field.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC) ||
                    field.getType() != String.class) {
                continue;
            }

            try {
                // A null target is enough because the fields are static. A field the binder left
                // unset adds a null entry to the list.
                strings.add((String) field.get(null));
            } catch (IllegalAccessException e) {
                // This should never happen since we only try to access public static fields
                throw new RuntimeException(e);
            }
        }

        // The array is sized from the list, so its length equals the number of matching fields.
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Enables fall-back to English for missing localized resource bundles.
     *
     */
    static class EnglishFallbackControl extends ResourceBundle.Control {

        /**
         * Compared with equals, which also checks country and variant, so en_US does not count as
         * English here and still falls back to plain "en".
         */
        private final Locale aEnglish = new Locale("en"); //$NON-NLS-1$

        public EnglishFallbackControl() {
        }

        /**
         * getBundle calls this when the requested locale finds no bundle of its own, and calls it
         * again for each fallback locale it tries.
         */
        @Override
        public Locale getFallbackLocale(String baseName, Locale locale) {
            //no further fall-back once English has been tried
            if (!locale.equals(aEnglish)) {
                // Any non-English locale is redirected to English exactly once, for example de_AT
                // goes to en.
                return aEnglish;
            } else {
                // Returning null once English has been tried ends the fallback chain, so getBundle
                // does not keep asking for English in a loop or fall back to the JVM default
                // locale.
                return null;
            }
        }
    }
}
