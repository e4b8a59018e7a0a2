/*
 * Shows download and install progress as two stacked bars. The download section has a text label,
 * a progress label and a cancel button; the install section has its own label and bar, followed by
 * a do-not-disconnect warning and a please-wait note. The constructor builds a download monitor
 * over the download bar, its progress label and the cancel button, and an install monitor over the
 * install bar, then resets the page to its download state. showInstall switches the page to the
 * install phase, and createFinalizeProgress reuses the install bar with a new monitor for the
 * finalizing phase.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.install;

import static com.velnenor.cs.ma3.updateservice.ui.util.USColors.GREY_13;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.fc.domain.product.Product;
import com.velnenor.cs.ma3.updateservice.internal.USMessages;
import com.velnenor.cs.ma3.updateservice.model.FlowStep;
import com.velnenor.cs.ma3.updateservice.ui.page.PageContext;
import com.velnenor.cs.ma3.updateservice.ui.page.USPagePanel;
import com.velnenor.cs.ma3.updateservice.ui.util.ImageReader;
import com.velnenor.cs.ma3.updateservice.ui.util.USFonts;
import com.velnenor.cs.ma3.updateservice.ui.widget.DownloadByteProgressMonitor;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButton;
import com.velnenor.cs.ma3.updateservice.ui.widget.USButtonType;
import com.velnenor.cs.ma3.updateservice.ui.widget.USProgressBar;
import com.velnenor.cs.ma3.updateservice.ui.widget.USProgressBarMonitor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * The page displaying the download and install progress.
 */
class InstallPage extends USPagePanel {
    private static final long serialVersionUID = 1L;
    private final USProgressBar aDownloadProgressBar;
    private final USProgressBar aInstallProgressBar;
    private final JLabel aDownloadLabel;
    private final JLabel aDownloadProgressLabel;
    private final JLabel aInstallLabel;
    private final JLabel aWarningLabel;
    private final JButton aCancelButton;
    /**
     * Built over the download bar, its progress label and the cancel button.
     */
    private final USProgressBarMonitor aDownloadPM;
    /**
     * Drives the install bar; createFinalizeProgress later makes a separate monitor over the same
     * bar.
     */
    private final ProgressMonitor aInstallPM;
    private final Product aProduct;

    /**
     * @param pProduct Product object.
     */
    InstallPage(final Product pProduct) {
        // Uses a 20 pixel inset and fixed gaps of 10 in both directions; the layout has two
        // columns.
        super(new MigLayout("insets 20, gap 10! 10!"));

        aProduct = pProduct;

        aDownloadLabel = new JLabel();
        add(aDownloadLabel, "alignx left, growx");
        aDownloadProgressLabel = new JLabel();
        add(aDownloadProgressLabel, "alignx right, wrap");
        aDownloadProgressBar = new USProgressBar();
        // Fixed at 725 by 16 pixels and spanning both columns; the install bar uses the same size.
        add(aDownloadProgressBar, "width 725!, height 16!, span 2, wrap");
        aCancelButton = new USButton(USMessages.Button_Cancel, USButtonType.STOP);
        aCancelButton.setName("Cancel_Button");
        // The 60 pixel bottom gap separates the download section from the install section.
        add(aCancelButton, "left, top, span 2, gapbottom 60, wrap");
        aInstallLabel = new JLabel();
        add(aInstallLabel, "span 2, wrap");
        aInstallProgressBar = new USProgressBar();
        add(aInstallProgressBar, "width 725!, height 16!, span 2, wrap");

        String warningTest;
        // The warning text depends on whether the product is a phone.
        if (aProduct.isPhone()) {
            warningTest = USMessages.Install_DoNotDisconnectPhone;
        } else {
            warningTest = USMessages.Install_DoNotDisconnectDevice;
        }
        aWarningLabel =
                new JLabel(warningTest, ImageReader.
                        readImageIcon("alert_information.png"), SwingConstants.LEFT);
        aWarningLabel.setIconTextGap(10);

        add(aWarningLabel, "span 2, alignx center, wrap");

        JLabel waitLabel = new JLabel(USMessages.Install_PleaseBePatient);
        add(waitLabel, "growy, span 2, alignx center");

        aDownloadLabel.setFont(USFonts.plain(13));
        aDownloadLabel.setForeground(GREY_13);
        aDownloadProgressLabel.setFont(USFonts.plain(13));
        aDownloadProgressLabel.setForeground(GREY_13);
        aDownloadLabel.setForeground(GREY_13);
        aInstallLabel.setFont(USFonts.plain(13));
        aInstallLabel.setForeground(GREY_13);
        aWarningLabel.setFont(USFonts.bold(13));
        aWarningLabel.setForeground(GREY_13);
        waitLabel.setFont(USFonts.plain(12));
        waitLabel.setForeground(GREY_13);
        // Created only after the bars, label and button exist, since the monitors are built over
        // them.
        aDownloadPM = new DownloadByteProgressMonitor(aDownloadProgressBar, aDownloadProgressLabel, aCancelButton);
        aInstallPM = new USProgressBarMonitor(aInstallProgressBar);
        // Leaves the page in its download state with both bars at zero.
        showDownload();
    }

    /**
     * Show download progress.
     */
    private void showDownload() {
        aDownloadLabel.setText(USMessages.Install_Downloading);
        aDownloadProgressLabel.setText("");
        aInstallLabel.setText(USMessages.Install_Installing);
        // The warning stays hidden while downloading; showInstall makes it visible.
        aWarningLabel.setVisible(false);

        aDownloadProgressBar.setValue(0);
        aInstallProgressBar.setValue(0);
    }

    /**
     * @return Download progress monitor.
     */
    public ProgressMonitor getDownloadProgressMonitor() {
        return aDownloadPM;
    }

    /**
     * @return Install progress monitor.
     */
    public ProgressMonitor getInstallProgressMonitor() {
        return aInstallPM;
    }

    @Override
    public void setDisplayed(final PageContext pContext) {
        pContext.setHeaderInfo(USMessages.Install_DownloadAndInstall, "",
                FlowStep.Install);

        // No footer buttons are shown; cancelling is only possible through the cancel button
        // inside the page.
        pContext.setFooterButtons();
        aCancelButton.requestFocusInWindow();
    }

    /**
     * Show install progress.
     */
    public void showInstall() {
        // Once the download is done the cancel button is disabled and hidden, so cancelling is no
        // longer offered.
        aCancelButton.setEnabled(false);
        aCancelButton.setVisible(false);
        // The download bar is disabled after completion rather than removed.
        aDownloadProgressBar.setEnabled(false);
        aWarningLabel.setVisible(true);
        aDownloadLabel.setText(USMessages.Install_DownloadCompleted);
        aDownloadProgressLabel.setText("");

        if (aProduct.isPhone()) {
            aInstallLabel.setText(USMessages.Install_InstallingSoftwarePhone);
        } else {
            aInstallLabel.setText(USMessages.Install_InstallingSoftwareDevice);
        }
    }

    @Override
    public String getPageName() {
        return "InstallPage";
    }

    /**
     * Create the progress monitor for the finalization phase of the installation.
     * 
     * @return Progress monitor.
     */
    ProgressMonitor createFinalizeProgress() {
        // Only switches the label text; the finalizing monitor drives the same install bar as
        // aInstallPM.
        aInstallLabel.setText(USMessages.Install_FinalizingInfo);
        return new USProgressBarMonitor(aInstallProgressBar);
    }
}
