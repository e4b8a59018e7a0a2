package com.velnenor.cs.ma.fc.core.adapter.instruction;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.bind.MessageBinder;
import com.velnenor.cs.ma.fc.core.adapter.internal.CoreAdapterErrorCodes;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized update instruction texts.
 *
 *
 */
public class InstructionMessages {

    /**
     * Logger for this class.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * The name of the file to read the translations from. This should be in the resources folder
     * with a suffix _(locale).properties
     *
     * Do not use the extension (.properties), this is not supported in ResourceBundle#getBundle().
     */
    static final String INSTRUCTION_MESSAGES_FILE = "updateinstructions";

    /**
     * The active locale - this is set by the {@link #setLocale(Locale)} method.
     */
    private static Locale aLocale;

    /**
     * These field names must equal the keys in the properties file, because MessageBinder fills
     * them by name; a field with no key stays null until a bundle supplies it.
     */
    public static String ConnectCableToPc;
    public static String ConnectLiveView;
    public static String ConnectMicroUsbCableToPc;
    public static String ConnectMicroUsbCableToPhone;
    public static String ConnectMiniUsbCableToPc;
    public static String ConnectMiniUsbCableToPhone;
    public static String ConnectCableToProductAndThenImmediatelyPowerOn;
    public static String ConnectUsbCableToPc;
    public static String ContinueHolding2Button;
    public static String ContinueHolding5Button;
    public static String ContinueHoldingBackButton;
    public static String ContinueHoldingButtons;
    public static String ContinueHoldingCButton;
    public static String ContinueHoldingCallKey;
    public static String ContinuePressingHomeKey;
    public static String DisconnectCablePhoneAndPC;
    public static String DisconnectLiveView;
    public static String DisconnectPhone;
    public static String DisconnectProduct;
    public static String DisconnectCableProductAndPC;
    public static String IfNormalStartupRetry;
    public static String InstallActiveSync;
    public static String MakeSureBatteryIsHalfFull;
    public static String MakeSurePhoneDisconnectedAndTurnOff;
    public static String MakeSureProductIsOff;
    public static String MakeSureUsbConnectedToPc;
    public static String Press2AndConnectUsbCable;
    public static String Press5AndConnectUsbCable;
    public static String PressAndHoldFirstSelectAndThenPower;
    public static String PressBackAndConnectProduct;
    public static String PressBackAndConnectUsbCable;
    public static String PressCAndConnectUsbCable;
    public static String PressCallAndConnectUsbCable;
    public static String PressHomeAndConnectUsbCable;
    public static String PressOnOffWhileConnectingThenRelease;
    public static String PressVolumeAndConnectUsbCable;
    public static String PressVolumeDownAndConnectProduct;
    public static String PressVolumeAndPowerButtons;
    public static String Release2Button;
    public static String Release5Button;
    public static String ReleaseBackKey;
    public static String ReleaseButtons;
    public static String ReleaseCButton;
    public static String ReleaseCallKey;
    public static String ReleaseHomeKey;
    public static String ReleaseVolumeButton;
    public static String RemoveAndReinsertBattery;
    public static String StartPhoneAfterUpdate;
    public static String StartProductAfterUpdate;
    public static String TurnOffLiveView;
    public static String TurnOffPhone;
    public static String TurnOffPhoneAndWait;
    public static String TurnOffProductAndWait;
    public static String TurnOffPhoneAndWait5s;
    public static String TurnOffProductAndWait5s;
    public static String WaitForLogo;

    static {
        // This runs at class load so that the static imports in the builders see texts before any
        // explicit setLocale call.
        setLocale(Locale.getDefault());
    }

    /**
     * Set the current locale to the given locale.
     *
     * @param requestedLocale
     */
    public static void setLocale(Locale requestedLocale) {
        // If no bundle is found, the fields and aLocale keep their previous values; on first load
        // these are null.
        try {
            // Load bundle and override fields where there are translations.
            ResourceBundle bundle = ResourceBundle.getBundle(INSTRUCTION_MESSAGES_FILE,
                    requestedLocale,
                    new EnglishFallbackControl());

            // Bind the bundle's values to the static fields.
            new MessageBinder().bind(InstructionMessages.class, bundle);

            // This records the locale actually loaded, which may differ from the requested one,
            // e.g. requesting "sv_SE" with only English present gives "en".
            aLocale = bundle.getLocale();

            aLogger.info("Setting locale to '" + aLocale + "' " +
                        "(requested locale was '" + requestedLocale + "').");

        } catch (MissingResourceException e) {
            aLogger.error(CoreAdapterErrorCodes.EC_B5_05E,
                    "No translations for InstructionMessages were found: " + e.getMessage(), e);
        }
    }

    /**
     * Get the current locale.
     *
     * @return the locale
     */
    public static Locale getLocale() {
        return aLocale;
    }

    /**
     * Supplies English as the fallback locale for every
     * locale that is not English.
     *
     */
    static class EnglishFallbackControl extends ResourceBundle.Control {

        /**
         * Use the Locale for English, avoid creating several instances.
         */
        private final Locale aEnglish = new Locale("en");

        public EnglishFallbackControl() {
        }

        @Override
        public Locale getFallbackLocale(String baseName, Locale locale) {
            // English is the last resort: returning null for English stops the fallback chain, so
            // a missing English bundle ends in MissingResourceException.
            return (locale.equals(aEnglish) ? null : aEnglish);
        }
    }
}
