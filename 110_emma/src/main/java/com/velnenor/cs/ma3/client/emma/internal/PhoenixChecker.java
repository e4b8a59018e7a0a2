package com.velnenor.cs.ma3.client.emma.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.client.emma.preferences.EmmaPreferences;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.legacytest.LegacyInstallationTester;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.Locale;

import org.eclipse.swt.widgets.Display;

/**
 * Utility class for checking if a Phoenix transition period action should be
 * done.
 */
public final class PhoenixChecker {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** Initial capacity of the log message builder. */
    private static final int BUFFER_SIZE = 256;

    /** Transition period, read once from the preferences. */
    private static final TransitionPeriod CURRENT_TRANSITION_PERIOD = TransitionPeriod.valueOf(PreferenceStorageProvider
            .getStorageService().getStringValue(EmmaPreferences.PHOENIX_TRANSITION_PERIOD).toUpperCase(Locale.ENGLISH));

    static {
        // Runs once when the class is first loaded, after CURRENT_TRANSITION_PERIOD has been set,
        // so the logged period is the one every tryExecute compares against.
        aLogger.info("Emma is in Phoenix transition period " + CURRENT_TRANSITION_PERIOD);
        aLogger.debug("Looking for Phoenix marker file");
        final StringBuilder vLogMsg = new StringBuilder(BUFFER_SIZE);
        vLogMsg.append("Phoenix marker file ");
        // This query is made here only for logging; each tryExecute asks the tester again instead
        // of reusing this result.
        vLogMsg.append(TransitionPeriod.isLegacyInstance() ? "exists" : "not found");
        aLogger.debug(vLogMsg.toString());
    }

    /**
     * Never instantiated; only the static enum and the class initializer are used.
     */
    private PhoenixChecker() {
    }

    /**
     * <pre>
     Period 1 = Warning dialog on a legacy instance (Emma only)
     Period 2 = Error dialog on a legacy instance (Emma only)
     Period 3 = Error dialog on a legacy instance (Emma and Developer World)
     </pre>
     */
    @SuppressWarnings("nls")
    public static enum TransitionPeriod {

        ONE {

            @Override
            public boolean tryExecute(final boolean pIsDeveloperWorld) {
                // Each constant acts only when it equals the period read from the preferences, so
                // calling tryExecute on every constant shows at most one dialog.
                if (!pIsDeveloperWorld && isLegacyInstance() && equals(CURRENT_TRANSITION_PERIOD)) {
                    aLogger.info("Showing info dialog for transition period 1");
                    // The active shell may be null when no window has focus, in which case the
                    // dialog gets no parent shell.
                    final Display vDisplay = Display.getDefault();
                    EmmaMessageDialog.openWarning( //
                            vDisplay.getActiveShell(), //
                            Messages.PhoenixTransitionPeriod_ONE_Title, //
                            Messages.PhoenixTransitionPeriod_ONE, //
                            Messages.AddressPhoenixReinstall, //
                            Messages.AddressPhoenixReinstall);
                    return true;
                }
                return false;
            }
        },

        TWO {

            @Override
            public boolean tryExecute(final boolean pIsDeveloperWorld) {
                // Same guard as ONE: Developer World and non-legacy instances never see this
                // dialog, and false is returned so the caller carries on.
                if (!pIsDeveloperWorld && isLegacyInstance() && equals(CURRENT_TRANSITION_PERIOD)) {
                    aLogger.warn("Showing warning dialog for transition period 2");
                    final Display vDisplay = Display.getDefault();
                    EmmaMessageDialog.openError( //
                            vDisplay.getActiveShell(), //
                            Messages.PhoenixTransitionPeriod_TWO_Title, //
                            Messages.PhoenixTransitionPeriod_TWO, //
                            Messages.AddressPhoenixReinstall, //
                            Messages.AddressPhoenixReinstall);
                    return true;
                }
                return false;
            }
        },

        THREE {

            @Override
            public boolean tryExecute(final boolean pIsDeveloperWorld) {
                // Unlike ONE and TWO, this ignores pIsDeveloperWorld in the condition, so period 3
                // shows the error dialog in both Emma and Developer World; the flag only chooses
                // which address is passed to the dialog.
                if (isLegacyInstance() && equals(CURRENT_TRANSITION_PERIOD)) {
                    aLogger.warn("Showing error dialog for transition period 3");
                    final Display vDisplay = Display.getDefault();
                    EmmaMessageDialog.openError( //
                            vDisplay.getActiveShell(), //
                            Messages.PhoenixTransitionPeriod_THREE_Title, //
                            Messages.PhoenixTransitionPeriod_THREE, //
                            pIsDeveloperWorld ? Messages.AddressDW : Messages.AddressEmma, //
                            pIsDeveloperWorld ? Messages.AddressDW : Messages.AddressEmma);
                    return true;
                }
                return false;
            }
        };

        /**
         * Delegates on every call, so the answer is never cached in this enum.
         */
        public static boolean isLegacyInstance() {
            return LegacyInstallationTester.isLegacyInstance();
        }

        /**
         * Shows the dialog of this transition period if it is the current
         * period and this is a legacy instance.
         *
         * @param pIsDev True if Developer World, false if Emma.
         * @return true if a dialog was shown, otherwise false
         */
        public abstract boolean tryExecute(boolean pIsDev);

    }

}
