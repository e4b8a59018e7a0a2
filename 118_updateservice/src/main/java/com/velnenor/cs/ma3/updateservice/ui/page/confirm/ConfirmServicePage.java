/*
 * Builds the confirmation page where the user picks between the product's available update and
 * repair services and then starts the install. The constructor reads the product type, both
 * services and the recommendation from the shared UpdateFlow, and picks the title and body text.
 * It then lays out the page and wires the buttons; the layout helpers read those fields, so the
 * fields must be set first. Which of three layouts is shown depends on which services exist, and
 * the chosen service is kept in aSelectedService. Install stores that service in the flow and
 * navigates Next, with a data-loss popup first for a repair on a phone or tablet; Cancel navigates
 * Back.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.confirm;

import com.velnenor.cs.generic.image.ImageUtils;
import com.velnenor.cs.ma.client.releasenotes.ReleaseNotes;
import com.velnenor.cs.ma.domain.service.ServiceId;
import com.velnenor.cs.ma.domain.service.ServiceType;
import com.velnenor.cs.ma.fc.core.service.UpdateRecommendation;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma.fc.domain.service.EssService;
import com.velnenor.cs.ma.fc.domain.statistics.UsageEventLogger;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback;
import com.velnenor.cs.ma3.updateservice.model.ActionCallback.Navigate;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.model.UpdateFlow;
import com.velnenor.cs.ma3.updateservice.ui.dialog.ConfirmPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.dialog.DialogResult;
import com.velnenor.cs.ma3.updateservice.ui.dialog.PopupDialogDisplayer;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.page.welcome.BackupPopupDialog;
import com.velnenor.cs.ma3.updateservice.ui.util.LabelMaker;
import com.velnenor.cs.ma3.updateservice.ui.util.USColors;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.RoundedBackgroundBorder;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButtonType;
import com.velnenor.cs.ma3.updateservice.ui.widget.USTextPane;
import com.velnenor.cs.ma3.updateservice.ui.widget.WrappingTextArea;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkEvent.EventType;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

class ConfirmServicePage extends USPagePanel {

    private static final long serialVersionUID = 1L;

    private final PopupDialogDisplayer aDialogDisplayer;
    private final UpdateFlow aUpdateFlow;
    private final ActionCallback<Navigate> aNavigationCallback;
    private final UsageEventLogger aUsageLogger;
    private final Product aProduct;

    private final boolean aIsPhone;
    private final boolean aIsTablet;

    private final EssService aUpdateService;
    private final EssService aRepairService;
    private final String aTitleText;
    private final String aConfirmText;

    private final JPanel aUpdatePanel;
    private final JPanel aRepairPanel;
    private final JCheckBox aConfirmRepairCheckBox;
    private final USTextPane aConfirmRepairTextPane;
    private final JPanel aConfirmRepairPanel;

    private final ReleaseNotes aReleaseNotes;

    private final USButton aInstallButton;
    private final USButton aCancelButton;
    /**
     * Not final because the up-to-date branch of the recommendation switch clears it and may set
     * it again; true means both services exist and the user picks one with radio buttons.
     */
    private boolean aMultipleChoice;

    /**
     * The service Install hands to the flow; set by whichever choice layout is built and, in the
     * multiple-choice layout, updated by the radio listener on every selection.
     */
    private EssService aSelectedService;

    ConfirmServicePage(PopupDialogDisplayer dialogDisplayer,
            UpdateFlow updateFlow,
            ActionCallback<Navigate> navigationCallback, UsageEventLogger usageLogger) {
        super(new MigLayout("fillx, gap 15! 3!, insets 20"));
        aDialogDisplayer = dialogDisplayer;
        aUpdateFlow = updateFlow;
        aNavigationCallback = navigationCallback;
        aUsageLogger = usageLogger;

        aProduct = aUpdateFlow.getProduct();
        // Phone and tablet flags are read once and drive every warning, checkbox and popup
        // decision below.
        aIsPhone = aProduct.isPhone();
        aIsTablet = aProduct.isTablet();
        aUpdateService = aUpdateFlow.getAvailableUpdateService();
        aRepairService = aUpdateFlow.getAvailableRepairService();
        // Both services must be present for a choice; an update without a repair, for example,
        // gives false and the plain update text is shown.
        aMultipleChoice = aRepairService != null && aUpdateService != null;

        // Every branch assigns both final text fields. UNKOWN is handled like an available update,
        // and any other recommendation leaves both texts empty and keeps aMultipleChoice as
        // computed above.
        switch (aUpdateFlow.getUpdateRecommendation()) {
        case UPDATE_AVAILABLE:
        case UNKOWN:
            if (aIsPhone) {
                aTitleText = USMessages.Confirm_UpdateAvailablePhone;
                aConfirmText = USMessages.Confirm_UpdateAvailableInfoPhone;
            } else {
                aTitleText = USMessages.Confirm_UpdateAvailableProduct;
                aConfirmText = USMessages.Confirm_UpdateAvailableInfo;
            }
            break;
        // When the product is up to date, the choice is switched off. It is switched back on, with
        // an empty title, only for phones and tablets whose flow offers an update even on an
        // up-to-date recommendation, and only when both services exist.
        case PRODUCT_UP_TO_DATE:
            aMultipleChoice = false;
            if (aIsPhone || aIsTablet) {
                if (aUpdateFlow.offerUpdateOnUpToDateRecommendation()) {
                    aTitleText = "";
                    aMultipleChoice = aRepairService != null && aUpdateService != null;
                } else {
                    aTitleText = USMessages.Confirm_UpToDateProduct;
                }
            } else {
                aTitleText = USMessages.Confirm_UpToDateProduct;
            }
            aConfirmText = USMessages.Confirm_UpToDateInfo;
            break;
        default:
            aConfirmText = "";
            aTitleText = "";
            break;
        }

        // Both panels are created whatever layout follows, because the final fields must be
        // assigned; only the ones the chosen layout adds end up on the page.
        aUpdatePanel = createPanel();
        aRepairPanel = createPanel();

        // The repair-confirmation widgets are built even when no confirmation is shown, since the
        // radio listener references them regardless.
        aConfirmRepairCheckBox = new JCheckBox();
        aConfirmRepairCheckBox.setName("Confirm_CheckBox");
        aConfirmRepairTextPane = new USTextPane(USMessages.Confirm_UserDataLostConfirm);
        aConfirmRepairTextPane.setName("Confirm_RepairCheckboxTextArea");
        aConfirmRepairPanel = createPanel();
        aReleaseNotes = aUpdateFlow.getReleaseNotes();

        // The Install button must exist before addUpdatePanels runs, because building the layout
        // enables or disables it for the initial selection.
        aInstallButton = new USButton(USMessages.Confirm_Install, USButtonType.FORWARD);
        aInstallButton.setName("Confirm_Button");
        aCancelButton = new USButton(USMessages.Button_Cancel, USButtonType.STOP);
        aCancelButton.setName("Cancel_Button");

        // Order matters for MigLayout: the title takes the first cell, and the device panel added
        // next with wrap spans the rows of the right column, so later rows flow beneath the title.
        addTitle();
        addProductPanel();
        addUpdatePanels();
        addReleaseNotesButtonIfNeeded();
        // Runs during construction, so any automatic dialog opens while the page is being built,
        // not when it is displayed.
        showAndroid4UpgradeDialogIfNeeded();
        addPageButtons();
    }

    private void addTitle() {
        add(LabelMaker.create(aTitleText, 13, USColors.GREY_13, true), "growx");
    }

    private void addProductPanel() {
        add(createDeviceInfoPanel(), "spany, top, right, gapright 10, wrap");
    }

    private JPanel createDeviceInfoPanel() {
        JPanel productPanel = createPanel();
        productPanel.setLayout(new MigLayout("insets 0, gap 0 0"));

        JLabel imageLabel = new JLabel();
        // A product without an image URL falls back to the picture bundled at the classpath root.
        URL imageUrl = aProduct.getImageUrl();
        if (imageUrl == null) {
            imageUrl = getClass().getResource("/generic_phone.png");
        }

        try {
            BufferedImage image = ImageIO.read(imageUrl);
            // The loaded image gets a reflection effect before becoming the label icon.
            image = ImageUtils.createReflection(image, USColors.ALPHA_100, 1.3f);
            imageLabel.setIcon(new ImageIcon(image));

        } catch (IOException e) {
            // intentionally do nothing, just don't show the image
            return productPanel;
        }
        // The image label is added only when loading succeeded; on failure the panel stays empty.
        productPanel.add(imageLabel, "align center, wrap");
        return productPanel;
    }

    private void addUpdatePanels() {

        // Three layouts. Radio buttons appear when both services are offered. Repair text appears
        // when a repair exists but no choice is offered, such as an up-to-date phone without the
        // update offer. Otherwise the update text is shown.
        if (aMultipleChoice) {
            createMultipleChoice();
        } else if (aRepairService != null) {
            createRepairChoice();
        } else {
            createUpdateChoice();
        }
    }

    private void createMultipleChoice() {

        // Update is the default selection; the doClick at the end fires the listener so the
        // checkbox and Install button start in the matching state.
        aSelectedService = aUpdateService;
        add(new WrappingTextArea(USMessages.Confirm_SelectType), "growx, wrap");

        aUpdatePanel.setLayout(new MigLayout("fillx, insets 5"));
        final JRadioButton updateRadioButton = new JRadioButton(USMessages.Confirm_Update);
        updateRadioButton.setFont(USFonts.bold(13));
        updateRadioButton.setForeground(USColors.GREY_13);
        aUpdatePanel.add(updateRadioButton, "wrap");
        aUpdatePanel.add(new WrappingTextArea(USMessages.Confirm_ChoiceUpdateInfo), "growx, wrap");
        addBorder(aUpdatePanel);
        addPanel(aUpdatePanel);
        aRepairPanel.setLayout(new MigLayout("fillx, insets 5"));
        final JRadioButton repairRadioButton = new JRadioButton(USMessages.Confirm_Reinstall);
        repairRadioButton.setFont(USFonts.bold(13));
        repairRadioButton.setForeground(USColors.GREY_13);
        aRepairPanel.add(repairRadioButton, "wrap");
        aRepairPanel.add(new WrappingTextArea(USMessages.Confirm_ChoiceUpdateResetInfo), "growx, wrap");
        // The warning and confirmation rows go inside the repair panel, within its border, so they
        // belong to the reinstall option.
        addRepairWarningIfNeeded();
        addConfirmPanelIfNeeded();
        addBorder(aRepairPanel);
        addPanel(aRepairPanel);
        // The group makes the two radio buttons mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(updateRadioButton);
        buttonGroup.add(repairRadioButton);

        ActionListener radioButtonListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Choosing update disables the data-loss checkbox and enables Install. Choosing
                // repair re-enables the checkbox and sets Install from its current tick, so a tick
                // made earlier survives switching back and forth.
                if (updateRadioButton.isSelected()) {
                    if (showConfirmRepair()) {
                        aConfirmRepairCheckBox.setEnabled(false);
                        aConfirmRepairTextPane.setEnabled(false);
                        aInstallButton.setEnabled(true);
                    }
                    aSelectedService = aUpdateService;
                } else {
                    if (showConfirmRepair()) {
                        aConfirmRepairCheckBox.setEnabled(true);
                        aConfirmRepairTextPane.setEnabled(true);
                        aInstallButton.setEnabled(aConfirmRepairCheckBox.isSelected());
                    }
                    aSelectedService = aRepairService;
                }
            }
        };

        // Listeners are attached before doClick so the programmatic click runs them.
        repairRadioButton.addActionListener(radioButtonListener);
        updateRadioButton.addActionListener(radioButtonListener);

        updateRadioButton.doClick();
    }

    private void createRepairChoice() {
        // The checkbox starts unticked, so with an erase-type repair Install stays disabled until
        // it is ticked; for other repairs Install keeps its current state.
        aSelectedService = aRepairService;

        if (showConfirmRepair()) {
            aInstallButton.setEnabled(aConfirmRepairCheckBox.isSelected());
        }
        aRepairPanel.setLayout(new MigLayout("fillx, insets 0"));
        aRepairPanel.add(new WrappingTextArea(aConfirmText), "growx, wrap");
        addRepairWarningIfNeeded();
        addConfirmPanelIfNeeded();
        addPanel(aRepairPanel);
    }

    private void createUpdateChoice() {

        aSelectedService = aUpdateService;
        aUpdatePanel.setLayout(new MigLayout("fillx, insets 0"));
        aUpdatePanel.add(new WrappingTextArea(aConfirmText), "growx, wrap");
        addPanel(aUpdatePanel);
    }

    private void addRepairWarningIfNeeded() {
        // Warnings appear only for phones and tablets; the erase-all wording is used when the
        // repair is the content-erasing type.
        if (aIsPhone || aIsTablet) {
            String warningMessage;
            if (showConfirmRepair()) {
                warningMessage = USMessages.Confirm_UserDataLostEraseAll;
            } else {
                warningMessage = USMessages.Confirm_UserDataLost;
            }

            USTextPane warningTextPane = new USTextPane(warningMessage);
            warningTextPane.addHyperlinkListener(new HyperlinkListener() {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent event) {
                    // Only a clicked link counts; hover enter and exit events are ignored.
                    if (event.getEventType() == EventType.ACTIVATED) {
                        aUsageLogger.logUsage("confirm_backupInfo");
                        aDialogDisplayer.show(new BackupPopupDialog(aUsageLogger));
                    }
                }
            });

            aRepairPanel.add(warningTextPane, "growx, gaptop 10, wrap");
        }
    }

    private void addConfirmPanelIfNeeded() {
        if (aIsPhone || aIsTablet) {
            if (showConfirmRepair()) {
                // From here Install follows the checkbox: ticking enables it and unticking
                // disables it.
                aConfirmRepairCheckBox.setSelected(false);

                aConfirmRepairCheckBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent event) {
                        aInstallButton.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
                    }
                });

                aConfirmRepairTextPane.setText(USMessages.Confirm_UserDataLostConfirm);
                aConfirmRepairTextPane.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Clicking the text toggles the checkbox like a label would, but not while
                        // it is disabled, which is while update is selected in the choice layout.
                        if (aConfirmRepairTextPane.isEnabled() && e.getX() < aConfirmRepairTextPane.getWidth()) {
                            aConfirmRepairCheckBox.setSelected(!aConfirmRepairCheckBox.isSelected());
                        }
                    }
                });

                aConfirmRepairPanel.setLayout(new MigLayout("fillx, insets 0"));
                aConfirmRepairPanel.setBackground(USColors.TRANSPARENT);
                aConfirmRepairPanel.add(aConfirmRepairCheckBox);

                aConfirmRepairPanel.add(aConfirmRepairTextPane);

                aRepairPanel.add(aConfirmRepairPanel, "gaptop 10, wrap");
            }
        }
    }

    private void addReleaseNotesButtonIfNeeded() {
        if (aReleaseNotes != null) {
            USButton releaseNotesButton = new USButton(USMessages.ReleaseNotes_ReleaseNotes, USButtonType.FORWARD);

            releaseNotesButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // Logged with "user" to set this apart from the automatic display below, which
                    // logs "auto".
                    aUsageLogger.logUsage("relnotes_dialogShown", "user");
                    aDialogDisplayer.show(new ReleaseNotesDialog(aReleaseNotes, aUsageLogger));
                }
            });

            add(releaseNotesButton, "gaptop 10, wrap");
        }
    }

    private void showAndroid4UpgradeDialogIfNeeded() {
        // At most one dialog opens automatically, and the Android 4 notice takes precedence over
        // the release notes.
        if (aUpdateFlow.isUpgradeToAndroid4()) {
            aUsageLogger.logUsage("toAndroid4_dialogShown", "auto");
            aDialogDisplayer.show(new Android4UpgradeInfoDialog(aUsageLogger));
        } else if (aReleaseNotes != null) {
            aUsageLogger.logUsage("relnotes_dialogShown", "auto");
            aDialogDisplayer.show(new ReleaseNotesDialog(aReleaseNotes, aUsageLogger));
        }
    }

    private void addPageButtons() {
        aCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The cancel log records whether an update was offered or only the repair.
                String cancelInfo = aUpdateService != null ? "Update available" : "only SUCR/SUCE available";
                aUsageLogger.logUsage("confirm_cancel", cancelInfo);
                aNavigationCallback.callback(Navigate.Back);
            }
        });

        aInstallButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The log text is a type prefix plus the service id: a repair gives "SUCR/SUCE "
                // followed by its id, an update "SU " followed by its id.
                boolean repair = aSelectedService.getType().isRepair();
                String type = repair ? "SUCR/SUCE " : "SU ";
                ServiceId serviceId = aSelectedService.getId();
                String confirmInfo = type + serviceId;
                aUsageLogger.logUsage("confirm_install", confirmInfo);

                // Any repair on a phone or tablet, not only the erase type, goes through the
                // popup; all other cases install at once.
                if (repair && (aIsPhone || aIsTablet)) {
                    showConfirmUpdateDialog();
                } else {
                    continueToInstall();
                }
            }
        });
    }

    private void showConfirmUpdateDialog() {
        if (aIsPhone || aIsTablet) {
            String message = USMessages.Confirm_PopUpConfirmInfoEraseAll;
            ConfirmPopupDialog confirmPopupDialog = new ConfirmPopupDialog(
                    USMessages.Confirm_PopUpConfirmTitle, message,
                    USMessages.Button_Yes, USMessages.Button_No);
            // show returns a Future for the answer. A separate named thread waits on it, so the
            // thread that pressed Install is not blocked. On Ok, continueToInstall runs on that
            // waiter thread; any other answer only logs.
            final Future<DialogResult> showResult = aDialogDisplayer.show(confirmPopupDialog);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogResult dialogResult = showResult.get();
                        if (dialogResult == DialogResult.Ok) {
                            aUsageLogger.logUsage("confirm_DataRemovalYes");
                            continueToInstall();
                        } else {
                            aUsageLogger.logUsage("confirm_DataRemovalNo");
                        }
                    } catch (Exception e) {
                        // waiting for the dialog failed; nothing is installed
                    }

                }
            }, "ConfirmUpdateWaiter").start();
        }
    }

    private void continueToInstall() {
        // The choice is stored in the shared flow before navigating Next, so the flow already
        // holds the service when the next step runs.
        aUpdateFlow.setSelectedService(aSelectedService);
        aNavigationCallback.callback(Navigate.Next);
    }

    private JPanel createPanel() {
        JPanel panel = new JPanel();
        // Non-opaque and transparent so the page background shows through.
        panel.setOpaque(false);
        panel.setBackground(USColors.TRANSPARENT);
        return panel;
    }

    private void addPanel(JPanel panel) {
        // "width 625!" fixes the width, so panels line up whatever their text length.
        add(panel, "width 625!, gaptop 10, wrap");
    }

    private void addBorder(JPanel panel) {
        RoundedBackgroundBorder roundedBackgroundBorder = new RoundedBackgroundBorder(USColors.GREY_7, USColors.GREY_7);

        panel.setBorder(roundedBackgroundBorder);
    }

    /**
     * Only an erase-type repair on a phone or tablet needs the explicit data-loss confirmation.
     * Without a repair service there is nothing to confirm.
     */
    private boolean showConfirmRepair() {
        if (aRepairService == null || !(aIsPhone || aIsTablet)) {
            return false;
        }
        // Depends only on final fields, so its repeated calls during construction and in listeners
        // always agree.
        return aRepairService.getType().equals(ServiceType.UPDATE_CONTENT_ERASE);
    }

    @Override
    public void setDisplayed(PageContext context) {
        // The header marks the confirm step, and the footer receives this page's buttons each time
        // it is shown.
        context.setHeaderInfo(USMessages.Confirm_ConfirmInstallation, "", FlowStep.Confirm);
        context.setFooterButtons(aCancelButton, aInstallButton);
        // Focus starts on Cancel rather than Install.
        aCancelButton.requestFocusInWindow();
    }

    @Override
    public String getPageName() {
        return "ConfirmPage";
    }
}
