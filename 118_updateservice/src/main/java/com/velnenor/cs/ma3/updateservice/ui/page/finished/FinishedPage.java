/*
 * Builds the last page of the update dialog from the state of an UpdateFlow. The constructor reads
 * the flow result, the product type and any release notes once, lays out the headline text, the
 * product image, the instruction steps and an optional thank-you text, then fills them through
 * setInformation. setDisplayed runs when the page is shown; it pushes the header text and the two
 * footer buttons into the PageContext. Exit sends Navigate.Next and the more/retry button sends
 * Navigate.Back to the navigation callback, which decides where the flow goes next.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.finished;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma.client.releasenotes.ReleaseNotes;
import com.velnenor.cs.ma.fc.core.instruction.Step;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback.Navigate;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow.FailureReason;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow.FlowResult;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.InstructionPanel;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButtonType;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextArea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Final page in the US dialog, used to display information after the update is complete.
 */
class FinishedPage extends USPagePanel {
    private static final long serialVersionUID = 1L;
    /**
     * Receives Navigate.Next from the Exit button and Navigate.Back from the more/retry button;
     * the page itself does no navigation.
     */
    private final ActionCallback<Navigate> aNavigationCallback;
    private final JLabel aImageLabel;
    private final InstructionPanel aInstrPanel;
    private final USButton aExitButton;
    private final USButton aMoreButton;
    /**
     * Captured once at construction, so later changes to the flow's result are not reflected; both
     * setInformation and setDisplayed switch on this copy.
     */
    private final FlowResult aUpdateResult;
    private final boolean aIsPhone;
    private final JTextArea aIngress;

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * True when the update failed, where the button is relabelled Retry, or when the flow supports
     * several updates; for example a successful update in a flow without multiple-update support
     * hides the button.
     */
    private final boolean aShowUpdateMoreButton;

    /**
     * @param pNavigationCallback The navigation controller to notify when "update more" or "exit" is selected.
     * @param pFlow The UpdateFlow object with the update result.
     * @param pUsageLogger The logger to log usage events.
     */
    FinishedPage(final ActionCallback<Navigate> pNavigationCallback, final UpdateFlow pFlow,
            final UsageEventLogger pUsageLogger) {
        // Fills the width, uses fixed gaps of 15 horizontally and 3 vertically, and a 20 pixel
        // inset on every side.
        super(new MigLayout("fillx, gap 15! 3!, insets 20"));

        aNavigationCallback = pNavigationCallback;
        aUpdateResult = pFlow.getUpdateResult();
        aIsPhone = pFlow.getProduct().isPhone();
        // Computed before the buttons exist and applied to the more button in setInformation.
        aShowUpdateMoreButton = aUpdateResult == FlowResult.UpdateFailed
                || pFlow.isMultpleUpdatesSupported();
        aImageLabel = new JLabel();
        aIngress = new WrappingTextArea();
        aIngress.setName("FinishedIngress_TextArea");
        aIngress.setFont(USFonts.bold(14));
        aInstrPanel = new InstructionPanel();

        // The image spans the rows in the second column, so the instruction panel and the
        // thank-you text stack below the headline in the first column.
        add(aIngress, "growx");
        add(aImageLabel, "spany, align right top, wrap");
        add(aInstrPanel, "gaptop 20!, gapbottom 10!, grow, wrap");

        ReleaseNotes releaseNotes = pFlow.getReleaseNotes();
        // The thank-you text is added only after a successful update whose release notes carry
        // one; a null release-notes object or a null thank-you skips it.
        if (releaseNotes != null && releaseNotes.getThankYou() != null
                && aUpdateResult == FlowResult.UpdateSuccessful) {
            WrappingTextArea thankYou = new WrappingTextArea(releaseNotes.getThankYou());
            add(thankYou, "gaptop 10!, growx, wrap");
        }

        aExitButton = new USButton(USMessages.Button_Exit, USButtonType.STOP);
        aExitButton.setName("Exit_Button");
        aExitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent pE) {
                // Exit maps to Next; the presenter treats it as leaving the flow.
                aNavigationCallback.callback(Navigate.Next);
            }
        });
        aMoreButton = new USButton(USMessages.Button_UpdateMore, USButtonType.FORWARD);
        aMoreButton.setName("More_Button");
        aMoreButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent pE) {
                // Back means update more, or retry after a failure.
                aNavigationCallback.callback(Navigate.Back);
            }
        });

        // Must run after both buttons are created, because it sets the visibility and, on failure,
        // the text of the more button.
        setInformation(pFlow);
    }

    /**
     * @param pFlow The UpdateFlow containing information.
     */
    private void setInformation(final UpdateFlow pFlow) {

        // Visibility is set here for every result; only the failure case also changes the label,
        // to Retry.
        aMoreButton.setVisible(aShowUpdateMoreButton);
        switch (aUpdateResult) {
            case NoUpdates:
                if (aIsPhone) {
                    aIngress.setText(USMessages.Finished_NoUpdatesPhone);
                    aInstrPanel.setSteps(USMessages.Finished_NoUpdatesInfoPhone);
                } else {

                    aIngress.setText(USMessages.Finished_NoUpdatesProduct);
                    aInstrPanel.setSteps(USMessages.Finished_NoUpdatesInfoProduct);
                }
                break;
            case UpdateFailed:
                // The failure reason picks the headline: PRODUCT_DISCONNECTED gives a phone- or
                // product-specific lost-connection text, DOWNLOAD_FAILED gives the download error,
                // and any other reason, null included, gives the generic failure text.
                FailureReason reason = pFlow.getUpdateFailureReason();
                String mess;
                if (reason == FailureReason.PRODUCT_DISCONNECTED) {
                    if (aIsPhone) {
                        mess = USMessages.Finished_InstallationFailedPhoneLost;
                    } else {
                        mess = USMessages.Finished_InstallationFailedProductLost;
                    }
                } else if (reason == FailureReason.DOWNLOAD_FAILED) {
                    mess = USMessages.Finished_InstallationFailedDownloadError;
                } else {
                    mess = USMessages.Finished_InstallationFailed;
                }
                aIngress.setText(mess);
                if (aIsPhone) {
                    aInstrPanel.setSteps(USMessages.Finished_InstallationFailedRetryPhone);
                } else {
                    aInstrPanel.setSteps(USMessages.Finished_InstallationFailedRetryProduct);
                }
                aMoreButton.setText(USMessages.Button_Retry);
                break;
            case UpdateSuccessful:
                aIngress.setText(USMessages.Finished_InstallationSuccessful);
                // On success the steps come from the update procedure's post-update instructions
                // rather than from fixed messages.
                List<Step> postInstructions = pFlow.getUpdateProcedure().getPostUpdateInstruction();
                aInstrPanel.setSteps(postInstructions);
                break;
            // Any other result leaves the headline and steps unset, though the image is still
            // loaded below.
            default:
                break;
        }

        try {
            // Falls back to the bundled generic image when the product has no image URL.
            URL imageUrl = pFlow.getProduct().getImageUrl();
            if (imageUrl == null) {
                imageUrl = getClass().getResource("/generic_phone.png");
            }
            // Reads the image and adds a reflection using the shared alpha colour and a factor of
            // 1.3.
            BufferedImage reflectionImage = ImageUtils.createReflection(ImageIO.read(imageUrl), USColors.ALPHA_100, 1.3f);
            aImageLabel.setIcon(new ImageIcon(reflectionImage));
        } catch (IOException e) {
            // A read failure is only logged at debug level; the label stays without an icon and
            // the page is still usable.
            aLogger
                    .debug("Failed to create image overlay: " + e.getMessage()
                    );
        }
    }

    @Override
    public void setDisplayed(final PageContext pContext) {
        // Results outside the three handled cases keep empty header texts.
        String headerText = "";
        String subHeaderText = "";
        switch (aUpdateResult) {
            case NoUpdates:
                headerText = USMessages.Finished_Finished;
                break;
            case UpdateFailed:
                headerText = USMessages.Finished_UpdateFailed;
                break;
            case UpdateSuccessful:
                // Only a successful update gets a sub-header, chosen by whether the product is a
                // phone.
                headerText = USMessages.UpdateCompleted;
                if (aIsPhone) {
                    subHeaderText = USMessages.Finished_PhoneUpdated;
                } else {
                    subHeaderText = USMessages.Finished_ProductUpdated;
                }
                break;
            default:
                break;
        }

        pContext.setHeaderInfo(headerText, subHeaderText, FlowStep.Finished);
        // The more button is passed first, then Exit; focus goes to the more button.
        pContext.setFooterButtons(aMoreButton, aExitButton);
        aMoreButton.requestFocusInWindow();
    }

    @Override
    public String getPageName() {
        // Fixed name identifying this page.
        return "FinishedPage";
    }
}
