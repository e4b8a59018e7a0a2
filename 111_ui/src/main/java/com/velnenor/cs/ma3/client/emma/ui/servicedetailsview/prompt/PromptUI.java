/*
 * Shows one prompt as a vertically scrolling panel: a bold title, a large status icon, one or two
 * wrapped messages (each with a small status icon in the two-message form), an optional report
 * button and an input panel handed off to PromptInputUI. displayPrompt picks a layout from the
 * prompt type, fills texts, styles and icons, and rebuilds the report button's listener. It then
 * hands a fresh CountDownLatch to the input panel. A non-GUI thread blocks in waitForSelection on
 * that latch until closePrompt counts it down. A resize listener keeps the scroll height and the
 * report button position in step with the wrapped text.
 */
package com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.prompt;

import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.ReportClickEvent;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.InformationPrompt;
import com.velnenor.cs.ma3.client.emma.ui.model.prompt.Prompt;
import com.velnenor.cs.ma3.client.emma.ui.servicedetailsview.widgets.ButtonBar;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;

import java.util.concurrent.CountDownLatch;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * UI for showing a single prompt.
 * <p>
 * Inside a scrolled composite there is a composite with a form layout with the following contents:
 * <p>
 * Title Label ("Please select option", "Select license" etc.)
 * <p>
 * Icon label (image to the left)
 * <p>
 * An option label (if there is a message to display)
 * <p>
 * An input panel (the panel with form input, will be filled after the prompt object is available)
 * <p>
 *
 */
public class PromptUI extends ScrolledComposite {

    /**
     * The single content of the scrolled composite; every child control sits in it and is placed
     * with FormData attachments.
     */
    private final Composite aContents;

    private final ImageRegistry aImageReg;

    /**
     * Composite owned by aPromptInputUI; only its layout data is set here, below the first
     * message.
     */
    private final Composite aInputComp;

    private final Label aTitleLabel;

    private final Label aIconLabel;

    /**
     * Small 16x16 status icons shown only in the two-message layout, one beside each message.
     */
    private final Label aFirstIconLabel;

    private final Label aSecondIconLabel;

    private final StyledText aFirstMessageLabel;

    private final StyledText aSecondMessageLabel;

    private final Button aReportButton;

    private final PromptInputUI aPromptInputUI;

    /**
     * Replaced on each displayPrompt; a count of one lets a single closePrompt release
     * waitForSelection.
     */
    private CountDownLatch aSelectionLatch;
    /**
     * Kept so the next prompt can remove it before adding its own; otherwise clicks would open
     * reports for earlier prompts too.
     */
    private Listener aReportListener;
    private final FormToolkit aToolkit;
    /**
     * Looked up lazily on first use by getEventService and then reused.
     */
    private EventService aEventService;

    /**
     * Constructs the UI.
     *
     * @param pFormToolkit
     *            Factory to create all the SWT controls
     * @param pParent
     *            The parent of this composite.
     * @param pImgReg
     *            The ImageRegistry for getting any needed/used images.
     */
    public PromptUI(FormToolkit pFormToolkit, Composite pParent, ImageRegistry pImgReg) {
        // Only vertical scrolling: with horizontal expansion and a minimum width of zero the
        // content is always squeezed to the visible width.
        super(pParent, SWT.V_SCROLL);
        setLayout(new FillLayout());

        setBackground(pParent.getBackground());
        aImageReg = pImgReg;
        aToolkit = pFormToolkit;

        aContents = new Composite(this, SWT.NONE);
        aContents.setLayout(new FormLayout());
        aContents.setBackground(pParent.getBackground());

        aTitleLabel = aToolkit.createLabel(aContents, "");
        Font vBoldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        aTitleLabel.setFont(vBoldFont);

        aIconLabel = aToolkit.createLabel(aContents, "");

        aFirstIconLabel = aToolkit.createLabel(aContents, "");

        aSecondIconLabel = aToolkit.createLabel(aContents, "");

        // Read-only wrapped StyledText rather than a Label so that style ranges can colour parts
        // of the message; the caret is removed because the text is never edited.
        aFirstMessageLabel = new StyledText(aContents, SWT.READ_ONLY | SWT.WRAP);
        aFirstMessageLabel.setCaret(null);

        aSecondMessageLabel = new StyledText(aContents, SWT.READ_ONLY | SWT.WRAP);
        aSecondMessageLabel.setCaret(null);

        aReportButton = aToolkit.createButton(aContents, EmmaUIMessages.PromptUI_ShowReportButton, SWT.PUSH);

        ColorRegistry vColorRegistry = ColorCreator.getColorRegistry();
        aReportButton.setBackground(vColorRegistry.get("GRAY"));

        // The input panel is created inside aContents so it takes part in the same FormLayout.
        aPromptInputUI = new PromptInputUI(aToolkit, aContents);
        aInputComp = aPromptInputUI.getComposite();

        setExpandVertical(true);
        setExpandHorizontal(true);
        setMinWidth(0);

        // Recomputes the content's preferred height for its new width so the vertical scroll range
        // covers the wrapped text. Example: after a resize to width 400, computeSize(400, DEFAULT)
        // might report height 620, which becomes the minimum height. A later resize that keeps
        // width 400 skips the costly computation.
        aContents.addListener(SWT.Resize, new Listener() {

            // Cache the value not to calculate if width hasn't changed
            private int aWidth = -1;

            @Override
            public void handleEvent(Event pEvent) {
                int vNewWidth = aContents.getSize().x;
                if (vNewWidth != aWidth) {
                    Point vNewSize = aContents.computeSize(vNewWidth, SWT.DEFAULT);
                    setMinHeight(vNewSize.y);
                    aWidth = vNewWidth;
                }
                // Runs on every resize, even when the width is unchanged, because the icon and
                // message heights it compares can change after any layout pass.
                updateReportButtonLocation();
            }
        });

        // Set last, after all children and the resize listener exist.
        setContent(aContents);
    }

    /**
     * Displays the given prompt.
     *
     * @param pPrompt
     *            The prompt.
     * @param pButtonBar
     *            The button bar to be used (when needed).
     */
    public void displayPrompt(Prompt pPrompt, ButtonBar pButtonBar) {
        // A new latch for each prompt, so a thread waiting on an earlier prompt is not mixed up
        // with this one.
        aSelectionLatch = new CountDownLatch(1);
        String vTitle = pPrompt.getTitle();
        if (vTitle == null) {
            vTitle = "";
        }
        aTitleLabel.setText(vTitle);
        aFirstMessageLabel.setText(pPrompt.getFirstMessage());
        aSecondMessageLabel.setText(pPrompt.getSecondMessage());
        // Only a FinishedPrompt with a non-empty second message gets the two-message layout with
        // small icons; every other prompt uses the single-message layout.
        if (pPrompt instanceof FinishedPrompt) {
            FinishedPrompt vFinishedPrompt = (FinishedPrompt) pPrompt;
            if (!pPrompt.getSecondMessage().isEmpty()) {
                setMultiMessageLayout();
                setFirstIconStyle(vFinishedPrompt);
                setSecondIconStyle(vFinishedPrompt);
                setSecondTextStyle(pPrompt.getSecondMessage(), pPrompt);
            } else {
                setSingleMessageLayout();
            }
        } else {
            setSingleMessageLayout();
        }
        // Applied after the texts are set, since the style ranges refer to character positions in
        // the current first message.
        setFirstTextStyle(pPrompt.getFirstMessage(), pPrompt);
        String vIconKey = getIconImageKey(pPrompt);
        aIconLabel.setImage(aImageReg.get(vIconKey));

        // Must run for every prompt so the previous prompt's report listener is removed even when
        // the button is now hidden.
        updateReportButton(pPrompt);

        // The input panel receives the same latch that closePrompt later counts down.
        aPromptInputUI.displayPrompt(pPrompt, pButtonBar, aSelectionLatch);

        // Lays out the contents and the input panel first so computeSize sees the new controls.
        // The content is then sized to its preferred size and the scrolled composite laid out.
        aContents.layout();
        aInputComp.layout(true);
        Point vChildSize = aContents.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        aContents.setSize(vChildSize);
        layout();
        // The default choice is set only after layout, once the input controls exist and have
        // their sizes.
        aPromptInputUI.setDefaultChoice();
    }

    /**
     * Hides the per-message icons and the second message and stacks title, first message and input
     * panel to the right of the 50x50 icon. Nothing is attached to the hidden controls.
     */
    private void setSingleMessageLayout() {
        aFirstIconLabel.setVisible(false);
        aSecondIconLabel.setVisible(false);
        aSecondMessageLabel.setVisible(false);
        FormData vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 10);
        vFormData.left = new FormAttachment(aIconLabel, 10);
        aTitleLabel.setLayoutData(vFormData);

        // The large icon is placed 10 pixels below the title, while the title is placed 10 pixels
        // right of the icon. FormLayout resolves the two directions separately.
        vFormData = new FormData(50, 50);
        vFormData.left = new FormAttachment(0, 10);
        vFormData.top = new FormAttachment(aTitleLabel, 10);
        aIconLabel.setLayoutData(vFormData);

        vFormData = new FormData();
        vFormData.top = new FormAttachment(aTitleLabel, 10);
        vFormData.left = new FormAttachment(aIconLabel, 10);
        vFormData.right = new FormAttachment(100, -10);
        aFirstMessageLabel.setLayoutData(vFormData);

        // The report button is placed before the input panel's data is set; the input panel
        // attaches below the first message, not below the button.
        updateReportButtonLocation();

        vFormData = new FormData();
        vFormData.top = new FormAttachment(aFirstMessageLabel, 10);
        vFormData.left = new FormAttachment(aIconLabel, 10);
        vFormData.right = new FormAttachment(100, -10);
        aInputComp.setLayoutData(vFormData);

    }

    /**
     * Two-message layout: the title moves to the left edge, and each message gets a 16x16 icon to
     * its left between the large icon and the text. The second row attaches below the first
     * message.
     */
    private void setMultiMessageLayout() {
        aFirstIconLabel.setVisible(true);
        aSecondIconLabel.setVisible(true);
        aSecondMessageLabel.setVisible(true);
        FormData vFormData = new FormData();
        vFormData.top = new FormAttachment(0, 10);
        vFormData.left = new FormAttachment(0, 10);
        aTitleLabel.setLayoutData(vFormData);

        // Slightly shorter than in the single layout (45 rather than 50 pixels).
        vFormData = new FormData(50, 45);
        vFormData.left = new FormAttachment(0, 10);
        vFormData.top = new FormAttachment(aTitleLabel, 10);
        aIconLabel.setLayoutData(vFormData);

        vFormData = new FormData(16, 16);
        vFormData.left = new FormAttachment(aIconLabel, 10);
        vFormData.top = new FormAttachment(aTitleLabel, 10);
        aFirstIconLabel.setLayoutData(vFormData);

        vFormData = new FormData();
        vFormData.top = new FormAttachment(aTitleLabel, 10);
        vFormData.left = new FormAttachment(aFirstIconLabel, 10);
        vFormData.right = new FormAttachment(100, -10);
        aFirstMessageLabel.setLayoutData(vFormData);

        vFormData = new FormData(16, 16);
        vFormData.left = new FormAttachment(aIconLabel, 10);
        vFormData.top = new FormAttachment(aFirstMessageLabel, 10);
        aSecondIconLabel.setLayoutData(vFormData);

        vFormData = new FormData();
        vFormData.top = new FormAttachment(aFirstMessageLabel, 10);
        vFormData.left = new FormAttachment(aSecondIconLabel, 10);
        vFormData.right = new FormAttachment(100, -10);
        aSecondMessageLabel.setLayoutData(vFormData);

        updateReportButtonLocation();
    }

    /**
     * Warning icon when the prompt is intermediate, otherwise a check mark, with a dark variant
     * when GuiUtil reports dark mode.
     */
    private void setFirstIconStyle(FinishedPrompt pFinishedPrompt) {
        if (pFinishedPrompt.isIntermediate()) {
            aFirstIconLabel.setImage(aImageReg.get("images/16x16-warning.png"));
        } else {
            aFirstIconLabel.setImage(aImageReg.get(GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png"
                    : "images/16x16-checked.png"));
        }
    }

    private void setSecondIconStyle(FinishedPrompt pFinishedPrompt) {
        if (pFinishedPrompt.isActivationNeeded()) {
            aSecondIconLabel.setImage(aImageReg.get("images/16x16-warning.png"));
        } else {
            aSecondIconLabel.setImage(aImageReg.get(GuiUtil.isDarkMode() ? "images/16x16-checked_dark.png"
                    : "images/16x16-checked.png"));
        }
    }

    /**
     * Clears any styles left from the previous prompt across the whole new message, then applies
     * the prompt's optional intermediate-info style.
     */
    private void setFirstTextStyle(String pMessage, Prompt pPrompt) {
        aFirstMessageLabel.setStyleRanges(0, pMessage.length(), null, null);
        if (pPrompt instanceof FinishedPrompt) {
            FinishedPrompt vFinishPrompt = (FinishedPrompt) pPrompt;
            vFinishPrompt.getIntermediateInfoStyle().ifPresent(vStyle -> {
                // A colour of -1 or lower keeps the style's own foreground. Any other value is
                // looked up as an SWT system colour constant on this widget's display.
                if (vFinishPrompt.getIntermediateInfoStyleColor() > -1) {
                    vStyle.foreground = aFirstMessageLabel.getDisplay()
                            .getSystemColor(vFinishPrompt.getIntermediateInfoStyleColor());
                }
                aFirstMessageLabel.setStyleRange(vStyle);
            });
        }
    }

    private void setSecondTextStyle(String pMessage, Prompt pPrompt) {
        aSecondMessageLabel.setStyleRanges(0, pMessage.length(), null, null);
        if (pPrompt instanceof FinishedPrompt) {
            FinishedPrompt vFinishPrompt = (FinishedPrompt) pPrompt;
            vFinishPrompt.getActivationInfoStyle().ifPresent(vStyle -> {
                if (vFinishPrompt.getActivationInfoStyleColor() > -1) {
                    vStyle.foreground = aSecondMessageLabel.getDisplay()
                            .getSystemColor(vFinishPrompt.getActivationInfoStyleColor());
                }
                aSecondMessageLabel.setStyleRange(vStyle);
            });
        }
    }

    /**
     * The report button appears only for a FinishedPrompt whose style is not completed; all other
     * prompts hide it.
     */
    private void updateReportButton(Prompt pPrompt) {
        boolean vShowReportButton = false;
        if (pPrompt instanceof FinishedPrompt) {
            FinishedPrompt vFinishedPrompt = (FinishedPrompt) pPrompt;
            vShowReportButton = !vFinishedPrompt.getStyle().isCompleted();
        }
        if (aReportListener != null) {
            aReportButton.removeListener(SWT.Selection, aReportListener);
            aReportListener = null;
        }
        if (vShowReportButton) {
            aReportButton.setVisible(true);
            // The listener of the previously displayed prompt is removed above before a new one is
            // added.
            aReportListener = event -> createReportDialog((FinishedPrompt) pPrompt);
            aReportButton.addListener(SWT.Selection, aReportListener);
        } else {
            aReportButton.setVisible(false);
        }
    }

    /**
     * Attaches the button 10 pixels below whichever of the large icon and the first message is
     * taller. Example: icon 50 high and message 80 high puts the button under the message. Bounds
     * are those from the last layout, hence the call from the resize listener.
     */
    private void updateReportButtonLocation() {
        FormData vFormData = new FormData();
        Control vControl = aIconLabel.getBounds().height > aFirstMessageLabel.getBounds().height ? aIconLabel
                : aFirstMessageLabel;
        vFormData.top = new FormAttachment(vControl, 10);
        vFormData.left = new FormAttachment(0, 10);
        aReportButton.setLayoutData(vFormData);
    }

    /**
     * Posts a click event before opening the dialog.
     */
    private void createReportDialog(FinishedPrompt pPrompt) {
        getEventService().postEvent(new ReportClickEvent("open-report-dialog"));
        Display vDisplay = this.getShell().getDisplay();
        // asyncExec defers the dialog until the current selection event has been handled. The
        // dialog's parent is whatever shell is active at that moment.
        vDisplay.asyncExec(() -> {
            ReportDialog vDialog = new ReportDialog(vDisplay.getActiveShell(), aToolkit, pPrompt);
            vDialog.open();
        });
    }

    /**
     * Returns an appropriate icon based on prompt type.
     *
     * @param pPrompt
     *            The Prompt used to determine which icon is correct.
     * @return The icon representing the prompt type.
     */
    static String getIconImageKey(Prompt pPrompt) {
        // Maps the style of an InformationPrompt to a 45x45 icon, e.g. Failed gives the error
        // image. Any other style, and any prompt that is not an InformationPrompt, gets the
        // attention image.
        if (pPrompt instanceof InformationPrompt) {
            InformationPrompt.Style vStyle = ((InformationPrompt) pPrompt).getStyle();
           switch (vStyle) {
            case Completed:
                return "images/45x45-finished.png";
            case Failed:
                return "images/45x45-error.png";
            case Aborted:
                return "images/45x45-warning.png";
            default:
                return "images/45x45-attention.png";
            }
        }

        return "images/45x45-attention.png";
    }

    /**
     * Called when a prompt is finished.
     */
    public void closePrompt() {
        // The input panel is cleared only while the contents still exist, so closing after
        // disposal does not touch disposed widgets.
        if (!aContents.isDisposed()) {
            aPromptInputUI.clear();
        }

        // Wake up the waiting (non GUI) thread that still waits for user selection
        if (aSelectionLatch != null) {
            aSelectionLatch.countDown();
        }

    }

    /**
     * Blocks until user selection has been made in UI thread.
     */
    public void waitForSelection() {
        // Relies on displayPrompt having created the latch; blocks the calling thread until
        // closePrompt runs.
        try {
            aSelectionLatch.await();
        } catch (InterruptedException e) {
        }
    }

    /**
     * The service is looked up through the bundle of this class on first call and cached in
     * aEventService.
     */
    private EventService getEventService() {
        if (aEventService == null) {
            aEventService = LookupServices.getServiceFromBundle(getClass(), EventService.class);
        }
        return aEventService;
    }
}
