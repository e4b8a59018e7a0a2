/*
 * Collects a one-time password from a YubiKey, which types like a keyboard, by appending key
 * events from the dialog area and the skip checkbox to a buffer. Enter closes the dialog with OK
 * only when at least one key is connected and the buffer holds exactly 44 characters; otherwise
 * Enter empties the buffer. Building the dialog area counts the connected keys through the device
 * service and registers a listener with the OSGi event service, and close removes that listener.
 * The listener keeps the count current and updates the title and prompt on the UI thread. Callers
 * read getOtp and getSkipAutoRun after the dialog returns.
 */
package com.velnenor.cs.ma3.serviceclient.core.service.execute;

import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.client.eventservice.api.Event;
import com.velnenor.cs.ma.client.eventservice.api.EventListener;
import com.velnenor.cs.ma.client.eventservice.api.EventService;
import com.velnenor.cs.ma.client.eventservice.api.events.YubiKeyEvent;
import com.velnenor.cs.ma3.serviceclient.core.internal.CoreMessages;
import com.velnenor.cs.osdeviceservice.factory.OSDeviceServiceFactory;
import com.velnenor.cs.osgi.util.OSGiServiceLookUp;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Dialog for accepting OTP input
 *
 */
public class InputOtpDialog extends Dialog implements KeyListener {

    private static final String HTML_LINK_TAG_START = "<a href=\"\">";
    private static final String HTML_LINK_TAG_END = "</a>";
    /**
     * Holds every non-Enter keystroke in typing order. It is emptied on cancel and on any Enter
     * that does not accept the dialog.
     */
    private StringBuilder aOtpBuffer = new StringBuilder();
    private Label aInformationText;
    private YubiKeyEventListener aEventListener;
    /**
     * Set once in enableYubiKeyListeners, then moved up or down by YubiKeyEventListener.
     * keyPressed reads it to decide whether Enter may accept.
     */
    private int aAvailableYubiKeys;
    /**
     * Chooses the Skip or the Cancel label for the only button. Together with aAutoRun, it decides
     * whether the skip checkbox is created.
     */
    private boolean aSilentCheck;
    private boolean aAutoRun;
    /**
     * Changes only in cancelPressed, so it stays false whenever the dialog ends by Enter.
     */
    private boolean aSkipAutoRun;
    /**
     * Stays null unless both aSilentCheck and aAutoRun are set, which is why cancelPressed tests
     * it for null.
     */
    private Button aCheckbox;

    /**
     * Constructor for this class.
     *
     * @param pShell the parent shell
     * @param pSilentCheck if silent YubiKey check is enabled
     * @param pAutoRun if auto run is enabled
     */
    public InputOtpDialog(Shell pShell, boolean pSilentCheck, boolean pAutoRun) {
        super(pShell);
        aSilentCheck = pSilentCheck;
        aAutoRun = pAutoRun;
        aSkipAutoRun = false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell pShell) {
        super.configureShell(pShell);
        pShell.setText(CoreMessages.YubiKeyDialogTitleText);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite pParent) {
        // Tags the parent with an e4 CSS id so stylesheet rules can target this dialog.
        pParent.setData("org.eclipse.e4.ui.css.id", "InputOtpDialogCSS");
        Composite vContainer = (Composite) super.createDialogArea(pParent);

        aInformationText = new Label(vContainer, SWT.NONE);
        // This listener is added before the Esc handler below, so an Esc keystroke is first
        // appended to the buffer and then wiped by cancelPressed.
        vContainer.addKeyListener(this);
        createSupportLink(vContainer);
        // Must come after aInformationText is created, because updateDialog writes to it. It also
        // registers the event listener that close later removes.
        updateDialog(enableYubiKeyListeners());

        vContainer.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent pEvent) {
                if (pEvent.keyCode == SWT.ESC) {
                    cancelPressed();
                }
            }
        });

        return vContainer;

    }

    private void createSkipCheckbox(Composite pParent) {
        aCheckbox = new Button(pParent, SWT.CHECK);
        GridData vGridData = new GridData(SWT.LEFT, SWT.CENTER, true, true);
        vGridData.grabExcessHorizontalSpace = true;
        // Indents the checkbox 7 dialog units from the left edge, converted to pixels for the
        // current font.
        vGridData.horizontalIndent = convertHorizontalDLUsToPixels(7);

        aCheckbox.setLayoutData(vGridData);
        aCheckbox.setText(CoreMessages.YubiKeyDialogSkipCheckbox);
        aCheckbox.addKeyListener(this);
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(
     * org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite pParent) {
        // No OK button is created, so Enter in keyPressed is the only way to accept the dialog.
        Button vButton = createButton(pParent, IDialogConstants.CANCEL_ID,
                aSilentCheck
                    ? CoreMessages.YubiKeyDialogSkipButton
                    : CoreMessages.YubiKeyDialogCancelButton, false);
        if (aSilentCheck) {
            vButton.setToolTipText(CoreMessages.YubiKeyDialogSkipButtonTooltip);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createButtonBar(Composite pParent) {
        // With both flags set, a two-column composite places the skip checkbox on the left and the
        // standard button bar on the right.
        if (aSilentCheck && aAutoRun) {

            Composite vButtonBar = new Composite(pParent, SWT.NONE);
            GridLayout vLayout = new GridLayout();
            vLayout.numColumns = 2;
            vLayout.makeColumnsEqualWidth = false;
            vLayout.horizontalSpacing = convertHorizontalDLUsToPixels(4);

            vButtonBar.setLayout(vLayout);
            GridData vData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
            vData.grabExcessHorizontalSpace = true;
            vData.grabExcessVerticalSpace = false;

            vButtonBar.setLayoutData(vData);
            vButtonBar.setFont(pParent.getFont());

            createSkipCheckbox(vButtonBar);
            Control vButtonControl = super.createButtonBar(vButtonBar);
            // Replaces the layout data set by the superclass so the standard buttons align right
            // in the second column.
            vButtonControl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

            return vButtonBar;
        }
        return super.createButtonBar(pParent);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        // Empties the buffer so getOtp returns an empty string after a cancel.
        aOtpBuffer.setLength(0);
        if (aCheckbox != null) {
            // The checkbox is read before super.cancelPressed closes the dialog and its widgets
            // are disposed.
            aSkipAutoRun = aCheckbox.getSelection();
        }
        super.cancelPressed();
    }

    /**
     * Retrieve the input OTP
     *
     * @return the input OTP
     */
    public String getOtp() {
        return aOtpBuffer.toString();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent pEvent) {
        // Keys without a printable character are appended too, as whatever value SWT reports for
        // them.
        if (pEvent.keyCode != SWT.CR) {
            aOtpBuffer.append(pEvent.character);
        } else {
            // For example, 43 typed characters followed by Enter clear the buffer and leave the
            // dialog open, and so do 44 characters while the count is 0.
            if (aAvailableYubiKeys > 0 && aOtpBuffer.length() == 44) {
                // Sets the OK return code and closes, which runs close and removes the listener.
                super.okPressed();
            } else {
                aOtpBuffer.setLength(0);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent pEvent) {
        // Do nothing
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.window.Window#close()
     */
    @Override
    public boolean close() {
        // The listener is removed first so that no further events are handled. Updates already
        // queued are still guarded by the disposal check in updateDialogAsync.
        unRegisterEventHandler(aEventListener);
        return super.close();
    }

    private void updateDialog(boolean pYubiKeyAvailable) {
        if (pYubiKeyAvailable) {
            getShell().setText(CoreMessages.YubiKeyDialogTitleText);
            aInformationText.setText(CoreMessages.YubiKeyPressButtonText + "       ");
        } else {
            // With no key present, the title gets a disconnected suffix and the prompt asks for
            // the key to be inserted.
            getShell().setText(
                CoreMessages.YubiKeyDialogTitleText + " - "
                        + CoreMessages.YubiKeyDialogDisconnected);
            aInformationText.setText(CoreMessages.YubiKeyInsertDongleText + "       ");
        }
    }

    private boolean enableYubiKeyListeners() {
        // Check current number of available YubiKeys
        try {
            aAvailableYubiKeys = OSDeviceServiceFactory.getDeviceManagement()
                .getConnectedYubiKeys();
        } catch (IOException pException) {
            // A failed device query counts as zero keys, so the insert prompt shows and Enter is
            // refused until an add event arrives.
            aAvailableYubiKeys = 0;
        }

        // Listen for YubiKeys being connected or disconnected
        aEventListener = new YubiKeyEventListener();
        // The listener is registered whatever the count is, so a key inserted after opening still
        // enables the dialog.
        registerEventHandler(aEventListener);
        if (aAvailableYubiKeys > 0) {
            return true;
        }
        return false;
    }

    private void createSupportLink(Composite pParent) {
        Link vSupportLink = new Link(pParent, SWT.NO_FOCUS);
        vSupportLink.setText(HTML_LINK_TAG_START + CoreMessages.YubiKeySupportLinkText
                + HTML_LINK_TAG_END);
        vSupportLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent pEvent) {
                String vUserGuidePath = CoreMessages.YubiKeyDialogOpenUserGuidePath;

                // Resolves the guide path from messages inside the documentation bundle. toFileURL
                // then yields a local file the browser can open.
                URL vUrl = FileLocator.find(
                    Platform.getBundle("com.velnenor.cs.ma3.client.emma.user.doc"),
                    new Path(vUserGuidePath), null);
                try {
                    vUrl = FileLocator.toFileURL(vUrl);
                    File vFile = new File(vUrl.getFile());
                    URL vFileURL = vFile.getCanonicalFile().toURI().toURL();
                    // A temporary redirect page is written with a meta refresh to the guide's
                    // canonical file URL plus the #Security anchor. Opening that page brings the
                    // browser to that section.
                    File vTmpfile = File.createTempFile("userguide_redirect", ".html");

                    String vHtml = "<html><head>" + System.lineSeparator()
                            + "<meta http-equiv=\"refresh\" content=\"0;url=" + vFileURL.toString()
                            + "#Security\" />" + System.lineSeparator() + "</head></html>";
                    FileWriter vWriter = new FileWriter(vTmpfile);
                    vWriter.write(vHtml);
                    vWriter.flush();
                    vWriter.close();

                    // Hands the redirect page's URI to the Windows URL handler through rundll32,
                    // so it opens in the default application.
                    Runtime.getRuntime().exec(
                        new String[] {"rundll32", "url.dll,FileProtocolHandler",
                                "\"" + vTmpfile.toURI().toString() + "\""});
                    // The temporary file is deleted only when the JVM exits, which leaves it
                    // readable while the browser loads it.
                    vTmpfile.deleteOnExit();

                    // Moves focus back to the container so further keystrokes reach the OTP key
                    // listeners.
                    pParent.setFocus();
                } catch (IOException pEx) {
                    // Any IOException from building or launching the page is logged, and the
                    // dialog stays open.
                    LoggingHandler.createLogger().error("Error when clicking on support link", pEx);
                }
            }
        });
    }

    private void registerEventHandler(EventListener pEventListener) {
        getEventService().addEventListener(pEventListener, YubiKeyEvent.class);
    }

    private void unRegisterEventHandler(EventListener pEventListener) {
        getEventService().removeEventListener(pEventListener);
    }

    private EventService getEventService() {
        // The service is looked up afresh on each call from this class's bundle context, for
        // register and unregister alike.
        Bundle vBundle = FrameworkUtil.getBundle(getClass());
        BundleContext vBundleContext = vBundle.getBundleContext();
        OSGiServiceLookUp vOsGiServiceLookUp = new OSGiServiceLookUpUtil(vBundleContext);
        return vOsGiServiceLookUp.getService(EventService.class);
    }

    private class YubiKeyEventListener extends EventListener {

        /**
         * Synchronized on the listener, so concurrent events do not lose count updates.
         */
        @Override
        public synchronized void handleEvent(Event pEvent) {

            if (pEvent instanceof YubiKeyEvent) {
                YubiKeyEvent vYubiEvent = (YubiKeyEvent) pEvent;
                if (vYubiEvent.isAdded()) {
                    aAvailableYubiKeys++;
                    // Only the change from zero to one key, or from one to zero, refreshes the UI.
                    // A second key brings the count to 2 with no update.
                    if (aAvailableYubiKeys == 1) {
                        updateDialogAsync(true);
                    }
                } else {
                    aAvailableYubiKeys--;
                    if (aAvailableYubiKeys == 0) {
                        updateDialogAsync(false);
                    }
                }
            }

        }

        private void updateDialogAsync(boolean pYubiKeyAvailable) {
            // Events may arrive off the UI thread, so the update is posted to the display. The
            // disposal check skips it if the dialog has closed in the meantime.
            aInformationText.getDisplay().asyncExec(() -> {
                if (!aInformationText.isDisposed()) {
                    updateDialog(pYubiKeyAvailable);
                }
            });
        }
    }

    /**
     * @return true if the skip checkbox was selected when the dialog was cancelled
     */
    public boolean getSkipAutoRun() {
        return aSkipAutoRun;
    }
}
