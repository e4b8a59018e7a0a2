/*
 * Drives the welcome step. showStep builds and shows the WelcomePage when any supported products
 * exist, and returns the step that waitForNextStep yields; with no products it shows an error and
 * requests exit instead. The same object serves as the page's WelcomeCallback, so Next and Back
 * become the Product step or null through setNextStep. The license checkbox state goes into the
 * UpdateFlow model, and a language choice switches messages and fonts and is written to the
 * preference store.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.welcome;

import com.google.inject.Inject;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.memento.PreferenceStore;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.SupportedProducts;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.model.UpdateServiceConstants;
import com.velnenor.cs.ma3.updateservice.ui.dialog.PopupDialogDisplayer;
import com.velnenor.cs.ma3.updateservice.ui.page.NextStepWaiter;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreator;
import com.velnenor.cs.ma3.updateservice.ui.page.PageCreatorWorker;
import com.velnenor.cs.ma3.updateservice.ui.page.PagePresenter;
import com.velnenor.cs.ma3.updateservice.ui.page.USWindowAccess;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;

import java.io.IOException;
import java.util.Locale;

/**
 * The presenter for the welcome page.
 */
public class WelcomePresenter extends NextStepWaiter implements WelcomeCallback, PagePresenter {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Holds the saved language and country codes.
     */
    private final PreferenceStore aPrefStore;
    private final UpdateFlow aFlow;
    private final SupportedProducts aSupportedProducts;
    private final UsageEventLogger aUsageLogger;
    private final PopupDialogDisplayer aDialogDisplayer;

    /**
     * @param aPrefStore The user's preferences.
     * @param aFlow The model.
     * @param aSupportedProducts Supported products.
     * @param aDialogDisplayer Dialog displayer.
     * @param aUsageLogger Usage event logger.
     */
    @Inject
    WelcomePresenter(PreferenceStore aPrefStore, UpdateFlow aFlow, SupportedProducts aSupportedProducts,
        PopupDialogDisplayer aDialogDisplayer, UsageEventLogger aUsageLogger) {
        this.aPrefStore = aPrefStore;
        this.aFlow = aFlow;
        this.aDialogDisplayer = aDialogDisplayer;
        this.aSupportedProducts = aSupportedProducts;
        this.aUsageLogger = aUsageLogger;
    }

    @Override
    public void setLocale(Locale aLocale) {
        // Messages switch first so getAllStrings returns the new locale's strings, which
        // setCapableFont then uses to pick a suitable font.
        USMessages.setLocale(aLocale);
        USFonts.setCapableFont(aLocale, USMessages.getAllStrings());
        String language = aLocale.getLanguage();
        String country = aLocale.getCountry();
        // Only the language and country codes are stored; for example Locale("sv", "SE") stores
        // "sv" and "SE".
        aPrefStore.put(UpdateServiceConstants.LANGUAGE_SELECTION, language);
        aPrefStore.put(UpdateServiceConstants.COUNTRY_SELECTION, country);
        try {
            // A save failure is only logged as a warning; the new locale stays in effect for the
            // running session.
            aPrefStore.save();
        } catch (IOException aE) {
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_000,
                "Failed to store preferred language in preferences: " + aE.getMessage(), aE);
        }
    }

    /**
     * Event handler/callback for this page.
     * @param aNavigate The next page or exit application.
     */
    @Override
    public void callback(ActionCallback.Navigate aNavigate) {
        if (aNavigate == ActionCallback.Navigate.Next) {
            setNextStep(FlowStep.Product);
        } else if (aNavigate == ActionCallback.Navigate.Back) {
            setNextStep(null); // Stop app
        } else {
            // Any other Navigate value is logged and ignored, leaving the next step unset.
            aLogger.warn(UpdateServiceErrorCodes.EC_B6_004, "Ignoring invalid callback: " + aNavigate);
        }
    }

    /**
     * PageCreatorWorker builds the page from this factory; the checkbox starts in the state held
     * by the flow model, so a previously accepted license shows ticked.
     */
    WelcomePage createWelcomePage() {
        final PageCreatorWorker<WelcomePage> pc = new PageCreatorWorker<WelcomePage>();
        return pc.createPage(new PageCreator<WelcomePage>() {
            @Override
            public WelcomePage newInstance() {
                return new WelcomePage(aFlow.isLicenseAccepted(), WelcomePresenter.this, aDialogDisplayer,
                    aUsageLogger);
            }
        });
    }

    @Override
    public FlowStep showStep(USWindowAccess aFrame) {
        // An empty product list means the page is never created.
        if (!aSupportedProducts.isEmpty()) {
            // The next step is reset before the page appears, and the step returned is whatever
            // waitForNextStep yields after the page's callback sets one.
            clearNextStep();
            aFrame.showPage(createWelcomePage(), true);
            return waitForNextStep();
        } else {
            String errorText = "You Need to be an Update Service Pro user to use this application";
            aFrame.showErrorDialog("Login Failed", errorText);
            aLogger.debug("No products found, user probably not a USP user, exit application.");
            aUsageLogger.logUsage("welcome_invalidUser");
            // Routes through the same Back handling as the exit button, setting the next step to
            // null; the method then also returns null.
            callback(ActionCallback.Navigate.Back);
        }
        return null;
    }

    /**
     * Stores the license accepted state in the flow model.
     */
    @Override
    public void setLicenseAccepted(boolean aLicenseAccepted) {
        // Called on every checkbox change, so the model always holds the checkbox's current state.
        aFlow.setLicenseAccepted(aLicenseAccepted);
    }
}
