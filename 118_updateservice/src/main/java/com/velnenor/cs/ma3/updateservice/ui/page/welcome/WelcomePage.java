/*
 * Builds the first page of the update wizard as a Swing panel. The page has a "before you start"
 * heading, a language button, an instruction list with a backup-info link, a note, and a license
 * area with a checkbox docked at the bottom. Button and link handlers log usage events, then
 * either show popup dialogs or report to the WelcomeCallback, which receives navigation, locale
 * and license-accepted changes. The start button is enabled only while the license checkbox is
 * ticked. setDisplayed must run before any language change, because the header and the text
 * refresh use the PageContext it stores.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.welcome;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.dialog.DialogResult;
import com.velnenor.cs.ma3.updateservice.ui.dialog.PopupDialogDisplayer;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.util.LabelMaker;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.InstructionPanel;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButtonType;
import com.velnenor.cs.ma3.updateservice.ui.widget.USTextPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

/**
 * The first page in the GUI shown when application starts.
 */
class WelcomePage extends USPagePanel {
    private static final long serialVersionUID = 1L;
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Receives Next or Back navigation, the chosen locale and every change of the license
     * checkbox.
     */
    private final WelcomeCallback aCallback;
    private final PopupDialogDisplayer aDialogDisplayer;
    private final UsageEventLogger aUsageLogger;

    // Labels, buttons and text areas
    private final USButton aExitButton;
    private final USButton aStartButton;

    private JLabel aBeforeYouStartLabel;
    private JTextPane aLicenseTextArea;
    private JTextPane aLicenseLinkPane;
    private JCheckBox aLicenseCheckBox;
    private JButton aLanguageButton;
    /**
     * Null until setDisplayed runs; setHeader and updateAllTexts dereference it, so neither may
     * run earlier.
     */
    private PageContext aPageContext;
    private InstructionPanel aInstrPanel;
    private JTextPane aNoteLiveView;

    /**
     * @param aLicenseAccepted Initial license accepted state.
     * @param aCallback Event handler for actions done on this page.
     * @param aDialogDisplayer Dialog displayer for this page.
     * @param aUsageLogger Usage event logger.
     */
    WelcomePage(boolean aLicenseAccepted, WelcomeCallback aCallback, PopupDialogDisplayer aDialogDisplayer,
        UsageEventLogger aUsageLogger) {
        // MigLayout constraints: 20-pixel insets on top, left and right and 40 at the bottom,
        // fixed gaps of 5 horizontally and 0 vertically, and a grid that fills the panel.
        super(new MigLayout("insets 20 20 40 20, gap 5! 0!,fill"));
        this.aCallback = aCallback;
        this.aDialogDisplayer = aDialogDisplayer;
        this.aUsageLogger = aUsageLogger;
        aExitButton = new USButton(USMessages.Welcome_Exit, USButtonType.STOP);
        aExitButton.setName("Exit_Button");
        aExitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                // Logs the usage event first, then asks the callback to navigate Back; the
                // presenter in this document answers Back with a null next step.
                aUsageLogger.logUsage("welcome_exit");
                aCallback.callback(ActionCallback.Navigate.Back);
            }
        });
        aStartButton = new USButton(USMessages.Welcome_Start, USButtonType.FORWARD);
        aStartButton.setName("Start_Button");
        aStartButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                aUsageLogger.logUsage("welcome_start");
                aCallback.callback(ActionCallback.Navigate.Next);
            }
        });

        // Must run before the next line, because createMiddle is what creates the checkbox.
        createMiddle();
        // With true, selecting the initially unselected box changes its state and fires the item
        // listener, so setLicenseAccepted logs "welcome_licenseAccepted" and writes true back to
        // the callback; with false no event fires.
        aLicenseCheckBox.setSelected(aLicenseAccepted);
        // Set directly so the start button also matches the state in the false case, where no item
        // event runs.
        aStartButton.setEnabled(aLicenseAccepted);
    }

    @Override
    public void setDisplayed(PageContext aPageContext) {
        // Stored before setHeader, which reads the application name from this context.
        this.aPageContext = aPageContext;
        setHeader();
        // Exit and Start live in the shared footer rather than on this panel, so they are handed
        // to the context each time the page is displayed.
        aPageContext.setFooterButtons(aExitButton, aStartButton);
    }

    /**
     * Also called from updateAllTexts, so reading the message fields here picks up the strings of
     * the current locale, and the note's font is reapplied together with its text.
     */
    private void setInstructionSteps() {
        aInstrPanel.setSteps(USMessages.CheckUsbCable, USMessages.MakeSureBatteryIsHalfFull, USMessages.BackupGoodIdea,
            USMessages.MakeSureDeviceDisconnected);
        aNoteLiveView.setText(USMessages.Welcome_NoteLiveView);
        aNoteLiveView.setFont(USFonts.plain(13));
    }

    /**
     * Order sets the grid: the heading and the right-aligned language button share the first row,
     * "wrap" ends it, then the instruction panel and the note each span a full row.
     */
    private void createMiddle() {
        aBeforeYouStartLabel = LabelMaker.create(USMessages.Welcome_BeforeYouStart, 13, USColors.GREY_13, true);
        add(aBeforeYouStartLabel, "growx 100");

        aLanguageButton = createLanguageButton();
        add(aLanguageButton, "right, wrap");

        aInstrPanel = new InstructionPanel();
        add(aInstrPanel, "gaptop 10!, spanx, growx 100, growy 0, wrap");
        aInstrPanel.setHyperLinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent aE) {
                // Only activation (a click) counts; hover enter and exit events are ignored.
                if (aE.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    aUsageLogger.logUsage("welcome_backupInfo");
                    aDialogDisplayer.show(new BackupPopupDialog(aUsageLogger));
                }
            }
        });
        aNoteLiveView = new USTextPane(USMessages.Welcome_NoteLiveView);
        // growy 200 gives the note a larger share of spare vertical space than the other rows.
        add(aNoteLiveView, "spanx, growy 200, wrap");
        // Fills the instruction steps and sets the note's text and font, the same routine used
        // after a locale change.
        setInstructionSteps();

        aLicenseTextArea = createLicenseTextPane();
        JPanel licenseWidget = createLicenseWidget();
        JPanel lowerPanel = new JPanel(new MigLayout("insets 0,fill"));
        lowerPanel.setBackground(USColors.GREY_4);
        lowerPanel.add(aLicenseTextArea, "wrap");
        lowerPanel.add(licenseWidget, "wrap");
        // "dock south" pins the license text and checkbox to the bottom edge, outside the grid
        // rows above, with fixed 20-pixel side gaps.
        add(lowerPanel, "dock south, gapleft 20!, gapright 20!, gapbottom 40");
    }

    private JButton createLanguageButton() {
        JButton button = new USButton(USMessages.Welcome_Language, USButtonType.FORWARD);
        button.setName("Language_Button");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aE) {
                aUsageLogger.logUsage("welcome_language");
                final LanguagePopupDialog dialog = new LanguagePopupDialog();
                // show returns a Future that completes with the dialog result; this listener runs
                // on the Swing event thread, so the blocking wait moves to a separate thread named
                // "LanguageSelectionWaiter".
                final Future<DialogResult> future = aDialogDisplayer.show(dialog);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DialogResult result = future.get();
                            if (result == DialogResult.Ok) {
                                Locale wantedLoc = dialog.getSelectedLocale();
                                // A null selection or the locale already in use leaves everything
                                // unchanged and logs nothing; choosing the current locale again
                                // and pressing OK does nothing.
                                if (wantedLoc != null && !wantedLoc.equals(USMessages.getLocale())) {
                                    // The usage label is the locale's English display name
                                    // whatever the UI language; for example Locale.GERMANY gives
                                    // "German (Germany)".
                                    String label = wantedLoc.getDisplayName(Locale.ENGLISH);
                                    aUsageLogger.logUsage("language_selected", label);
                                    // The callback switches the message and font locale first, so
                                    // updateAllTexts then reads the new strings.
                                    aCallback.setLocale(wantedLoc);
                                    updateAllTexts();
                                }
                            } else {
                                aUsageLogger.logUsage("language_selectionCanceled");
                            }
                        } catch (Exception aE) {
                            aUsageLogger.logUsage("language_error", aE);
                            aLogger.error(UpdateServiceErrorCodes.EC_B6_00E,
                                "Failed to show language selection dialog: " + aE.getMessage(), aE);
                        }
                    }
                }, "LanguageSelectionWaiter");
                t.start();
            }
        });
        return button;
    }

    /**
     * Runs from the waiter thread, so it moves onto the event thread with invokeAndWait and waits
     * until every component is re-texted; invokeAndWait throws if called on the event thread
     * itself. Every translated label, pane and button must be set here, or it keeps its
     * old-language text.
     */
    private void updateAllTexts() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    setHeader();
                    aBeforeYouStartLabel.setText(USMessages.Welcome_BeforeYouStart);
                    aBeforeYouStartLabel.setFont(USFonts.bold(13));
                    setInstructionSteps();
                    aLicenseTextArea.setText(USMessages.Welcome_Instruction);
                    aLicenseTextArea.setFont(USFonts.plain(13));
                    aLanguageButton.setText(USMessages.Welcome_Language);
                    aLicenseLinkPane.setText(USMessages.Welcome_LicenseAgreementLink);
                    aLicenseLinkPane.setFont(USFonts.plain(13));
                    aExitButton.setText(USMessages.Welcome_Exit);
                    aStartButton.setText(USMessages.Welcome_Start);
                    // Revalidates and repaints after all text and font changes, since new strings
                    // can change component sizes.
                    aPageContext.validateAndRepaint();
                }
            });
        } catch (Exception aE) {
            aLogger.error(UpdateServiceErrorCodes.EC_B6_000, "Failed to update texts: " + aE, aE);
        }
    }

    /**
     * Runs from the checkbox item listener on every change, including the programmatic one in the
     * constructor. Only acceptance is logged as a usage event; unticking reaches the callback
     * without one.
     */
    private void setLicenseAccepted(boolean aLicenseAccepted) {
        if (aLicenseAccepted) {
            aUsageLogger.logUsage("welcome_licenseAccepted");
        }
        aStartButton.setEnabled(aLicenseAccepted);
        aCallback.setLicenseAccepted(aLicenseAccepted);
    }

    private void setHeader() {
        // Both the welcome title and the subtitle are formatted with the application name as their
        // only argument, and the header is tagged with the Welcome flow step.
        final String productName = aPageContext.getApplicationName().toString();
        final String welcomeText = MessageFormat.format(USMessages.Welcome_Welcome, productName);
        final String subText = MessageFormat.format(USMessages.Welcome_BringTheLatestSoftware, productName);
        aPageContext.setHeaderInfo(welcomeText, subText, FlowStep.Welcome);
    }

    /**
     * The checkbox and the link text share one row; clicking the text toggles the box, which fires
     * the same item listener as clicking the box itself.
     */
    private JPanel createLicenseWidget() {
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.setBackground(USColors.GREY_4);
        aLicenseCheckBox = new JCheckBox();
        aLicenseCheckBox.setName("License_CheckBox");
        aLicenseCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent aE) {
                setLicenseAccepted(aE.getStateChange() == ItemEvent.SELECTED);
            }
        });
        panel.add(aLicenseCheckBox);
        aLicenseLinkPane = new USTextPane(USMessages.Welcome_LicenseAgreementLink);
        aLicenseLinkPane.setName("License_TextArea");
        aLicenseLinkPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent aE) {
                // Only clicks whose x coordinate lies left of the pane's width toggle the box.
                if (aE.getX() < aLicenseLinkPane.getWidth()) {
                    aLicenseCheckBox.setSelected(!aLicenseCheckBox.isSelected());
                }
            }
        });
        panel.add(aLicenseLinkPane);
        return panel;
    }

    private JTextPane createLicenseTextPane() {
        JTextPane textPane = new USTextPane(USMessages.Welcome_Instruction);
        // Activating a hyperlink in the instruction text opens the license dialog; the Future
        // returned by show is not awaited.
        textPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent aEvent) {
                if (aEvent.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                    LicensePopupDialog dialog = new LicensePopupDialog();
                    aUsageLogger.logUsage("welcome_showLicense");
                    aDialogDisplayer.show(dialog);
                }
            }
        });
        return textPane;
    }

    @Override
    public String getPageName() {
        // Fixed page name, not taken from the localized messages.
        return "Welcome";
    }
}
