package com.velnenor.cs.ma3.updateservice;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.page.PagePresenter;

/**
 * Provide presenters to the main window.
 */
public class PagePresenterProvider {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final PagePresenter aWelcomePresenter;
    private final PagePresenter aProductPresenter;
    private final PagePresenter aConnectInstructionPresenter;
    private final PagePresenter aConfirmPresenter;
    private final PagePresenter aInstallPresenter;
    private final PagePresenter aFinishedPresenter;

    /**
     * Constructs the factory.
     * 
     * @param aWelcomePresenter
     *            a presenter for the welcome page
     * @param aProductPresenter
     *            a presenter for the product page
     * @param aConnectInstructionPresenter
     *            a presenter for the connect instruction page
     * @param aConfirmPresenter
     *            a presenter for the confirm page
     * @param aInstallPresenter
     *            a presenter for the install page
     * @param aFinishedPresenter
     *            a presenter for the finished page
     */
    @Inject
    PagePresenterProvider(@Named("Welcome") final PagePresenter aWelcomePresenter,
            @Named("Product") final PagePresenter aProductPresenter,
            @Named("Connect") final PagePresenter aConnectInstructionPresenter,
            @Named("Confirm") final PagePresenter aConfirmPresenter,
            @Named("Install") final PagePresenter aInstallPresenter,
            @Named("Finished") final PagePresenter aFinishedPresenter) {
        this.aWelcomePresenter = aWelcomePresenter;
        this.aProductPresenter = aProductPresenter;
        this.aConnectInstructionPresenter = aConnectInstructionPresenter;
        this.aConfirmPresenter = aConfirmPresenter;
        this.aInstallPresenter = aInstallPresenter;
        this.aFinishedPresenter = aFinishedPresenter;
    }

    /**
     * Get the correct presenter for creation of pages.
     * 
     * @param pageType
     *            a type of page that the presenter will cooperate with.
     * @return A page presenter for the provided {@link FlowStep}.
     */
    PagePresenter getPresenter(final FlowStep pageType) {
        // A null pageType throws a NullPointerException in the switch rather than reaching the
        // error below.
        switch (pageType) {
        // Each case returns the presenter injected under the matching @Named value bound in
        // USModule; a new FlowStep needs a case here as well as a binding there.
        case Welcome:
            return aWelcomePresenter;
        case Product:
            return aProductPresenter;
        case Connect:
            return aConnectInstructionPresenter;
        case Confirm:
            return aConfirmPresenter;
        case Install:
            return aInstallPresenter;
        case Finished:
            return aFinishedPresenter;
        }
        // Only reached for an enum constant with no case above.
        aLogger.error(UpdateServiceErrorCodes.EC_B6_003,
                "Unknown page type: " + pageType + ". No PagePresenter can be created.");
        // Callers get null for an unknown step and must handle it.
        return null;
    }

}
