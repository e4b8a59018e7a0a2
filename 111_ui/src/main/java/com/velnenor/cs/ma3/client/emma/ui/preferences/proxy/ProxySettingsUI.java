/*
 * Builds an SWT group that lets the user choose between a direct connection, an automatic setting
 * (optional) and a manual host and port, and writes each choice straight into the shared proxy
 * service from the factory. The constructor first creates the widgets and then loads the current
 * setting: it preselects a radio button, fills the host and port fields, and records the starting
 * configuration so revertProxySettings can restore it. Choosing a radio button or pressing the
 * test button goes through applyProxySettings and then testSettings. testSettings runs a
 * background thread that connects to the update URL through whatever proxy the service now
 * reports, then posts the result back on the UI thread. Two flags are shared across the class:
 * aIsBusy disables the inputs while a test runs, and aChanged records edits for needsSaving.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences.proxy;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.servicelookup.LookupServices;
import com.velnenor.cs.ma.client.api.UpdateApplicationHandlerService;
import com.velnenor.cs.ma3.client.emma.ui.color.ColorCreator;
import com.velnenor.cs.ma3.client.emma.ui.controller.ApplicationDialogDisplayer;
import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GridLayoutUtil;
import com.velnenor.cs.ma3.client.emma.ui.util.GuiUtil;
import com.velnenor.swup.network.connection.ConnectionTester;
import com.velnenor.swup.network.connection.ConnectionTesterFactory;
import com.velnenor.swup.network.proxy.ProxyConfig;
import com.velnenor.swup.network.proxy.ProxyService;
import com.velnenor.swup.network.proxy.ProxyServiceFactory;
import com.velnenor.swup.network.proxy.pac.PacMethodTooLargeException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * UI group to set proxy settings.
 *
 */
class ProxySettingsUI {

    /** Logger. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * This is the last known type of the proxy configuration, that is, if it has been initialized it is either
     * "direct", "system default" or "manual"; or "not yet determined".
     */
    private ProxyService.ProxyConfigType aConfigType;

    /**
     * True while a connection test is running; the inputs are disabled meanwhile.
     */
    private boolean aIsBusy;

    /**
     * True indicates that the windows button should be hidden.
     */
    private boolean aHideWindowsButton;

    /**
     * Red color.
     */
    private static final Color RED = new Color(Display.getCurrent(), GuiUtil.isDarkMode() ? GuiUtil.getDarkModeRed() :
                                                                                                    new RGB(200, 0, 0));

    /**
     * Green color.
     */
    private static final Color GREEN = new Color(Display.getCurrent(), GuiUtil.isDarkMode() ? GuiUtil.getDarkModeGreen():
                                                                                                        new RGB(0, 140, 0));

    /**
     * Status of the current connection or configuration, with its label text and color.
     */
    private enum Status {
        /**
         * Each constant pairs a message with one of the static colors. TESTING is shown in green,
         * like the success states, and INVALID and NOT_CONNECTED are shown in red. The colors are
         * built from Display.getCurrent() during class initialization, so the class must first be
         * loaded on the SWT UI thread, where that call returns a display.
         */
        CONNECTED(EmmaUIMessages.HttpProxyDialog_ConnectionOk, GREEN), NOT_CONNECTED(
                                                                                     EmmaUIMessages.HttpProxyDialog_NotConnected, RED), TESTING(
                                                                                                                                                EmmaUIMessages.HttpProxyDialog_TestingConnection, GREEN), INVALID(
                                                                                                                                                                                                                  EmmaUIMessages.HttpProxyDialog_InvalidConfiguration,
                                                                                                                                                                                                                  RED), VALID(
                                                                                                                                                                                                                                              EmmaUIMessages.HttpProxyDialog_ConfigurationOk,
                                                                                                                                                                                                                                              GREEN);

        private final String aText;

        private final Color aColor;

        Status(String pText, Color pColor) {
            aText = pText;
            aColor = pColor;
        }

        public String getText() {
            return aText;
        }

        public Color getColor() {
            return aColor;
        }
    }

    /**
     * Constructor.
     *
     * @param pParent
     * @param pHideWindowsButton
     */
    ProxySettingsUI(Composite pParent, boolean pHideWindowsButton) {
        // The order matters: initValues writes into the text fields and radio buttons, and those
        // only exist once initUI has created them.
        initUI(pParent, pHideWindowsButton);
        initValues();
    }

    /**
     * Initializes the GUI.
     *
     * @param pParent
     * @param pHideWindowsButton
     */
    private void initUI(Composite pParent, boolean pHideWindowsButton) {
        {
            // Stored before any widget is created because it decides whether the automatic button
            // exists at all. When it is true, aWindowsButton stays null, and initValues, setBusy,
            // applyProxySettings and the dark-mode block all check this flag before touching that
            // button.
            aHideWindowsButton = pHideWindowsButton;
            Group vGroup = new Group(pParent, SWT.SHADOW_ETCHED_IN);
            {
                // Five columns. The radio buttons, the spacer, the labels, the fields, the filler,
                // the status label and the test button fill these cells in creation order, so
                // adding or removing a widget shifts every later row.
                GridLayout vGridLayout = new GridLayout(5, false);
                vGroup.setLayout(vGridLayout);
            }
            vGroup.setText(EmmaUIMessages.HttpProxySettings_Proxy);

            {
                aNoneButton = GridLayoutUtil.createRadioButton(vGroup, EmmaUIMessages.HttpProxySettings_NoProxy);
                // Each radio button carries its config type as widget data. initValues selects a
                // button by comparing aConfigType against this data, and the manual listener
                // copies it back into aConfigType.
                aNoneButton.setData(ProxyService.ProxyConfigType.CONFIG_DIRECT);
                aNoneButton.addSelectionListener(new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent pE) {
                        // Marked as changed before the selection check because SWT sends selection
                        // events to the radio button being deselected as well. Only the button
                        // that is now selected applies the setting and starts a test.
                        aChanged = true;
                        if (aNoneButton.getSelection()) {
                            // Passing true briefly shows VALID, which setStatus(TESTING) replaces
                            // right away. The direct branch of applyProxySettings cannot fail, so
                            // its result is not checked.
                            applyProxySettings(true);
                            setStatus(Status.TESTING);
                            testSettings();
                        }
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent pE) {
                    }
                });
            }

            if (!aHideWindowsButton) {
                aWindowsButton = GridLayoutUtil.createRadioButton(vGroup,
                                                                  EmmaUIMessages.HttpProxySettings_AutoConfig);
                aWindowsButton.setData(ProxyService.ProxyConfigType.CONFIG_AUTO);
                aWindowsButton.addSelectionListener(new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent pE) {
                        aChanged = true;
                        if (aWindowsButton.getSelection()) {
                            // The automatic branch of applyProxySettings always reports success,
                            // so the result is ignored and the test always starts.
                            applyProxySettings(false);
                            setStatus(Status.TESTING);
                            testSettings();
                        }
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent pE) {
                    }
                });
            }

            {
                aManualButton = GridLayoutUtil.createRadioButton(vGroup, EmmaUIMessages.HttpProxySettings_Manual);
                aManualButton.setData(ProxyService.ProxyConfigType.CONFIG_MANUAL);
                aManualButton.addSelectionListener(new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent pE) {
                        aChanged = true;
                        if (aManualButton.getSelection()) {
                            // Apart from initValues, this is the only place that assigns
                            // aConfigType. The other radio buttons leave it at its previous value.
                            aConfigType = (ProxyService.ProxyConfigType) pE.widget.getData();
                            // The fields are enabled before the apply step so the user can type
                            // into them. If the host or port is empty or the host does not
                            // resolve, applyManualConfig shows INVALID and no test is started.
                            toggleManualInputFields();
                            if (applyProxySettings(false)) {
                                setStatus(Status.TESTING);
                                testSettings();
                            }
                        }
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent pE) {
                        // Unlike the other two radio buttons, a default selection (for example
                        // pressing Enter) is handled exactly like a normal selection.
                        widgetSelected(pE);
                    }
                });
            }

            // An empty 50 by 5 composite that takes up one grid cell as a spacer before the host
            // label.
            new Composite(vGroup, SWT.NONE).setLayoutData(new GridData(50, 5));

            Label vProxyLabel = new Label(vGroup, SWT.NONE);
            vProxyLabel.setText(EmmaUIMessages.HttpProxySettings_ProxyServer);

            aHostText = GridLayoutUtil.createText(vGroup, 30);
            aHostText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    // Editing the host only marks the dialog as changed. The new value reaches the
                    // service the next time applyProxySettings runs, for example when the test
                    // button is pressed.
                    aChanged = true;
                }
            });

            Label vPortLabel = new Label(vGroup, SWT.NONE);
            vPortLabel.setText(EmmaUIMessages.HttpProxySettings_Port);

            aPortText = GridLayoutUtil.createText(vGroup, 5);
            aPortText.addVerifyListener(pE ->
            {
                // Only insertions made entirely of digits, or empty text such as a deletion, are
                // accepted. Typing "8080" passes, while pasting "80a" is rejected as a whole. The
                // numeric range of the port is not checked here.
                pE.doit = pE.text == null || pE.text.isEmpty() || pE.text.matches("^\\d+$");
            });
            aPortText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    aChanged = true;
                }
            });
            // A filler spanning two columns so that the status label and test button start at a
            // predictable place in the grid.
            new Composite(vGroup, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

            {
                aStatusLabel = new Label(vGroup, SWT.NONE);
                {
                    GridData vGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
                    aStatusLabel.setLayoutData(vGridData);
                }

                aTestButton = new Button(vGroup, SWT.NONE);
                {
                    GridData vGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);
                    aTestButton.setLayoutData(vGridData);
                }
                aTestButton.setText(EmmaUIMessages.HttpProxyDialog_TestConnection);
                aTestButton.addSelectionListener(new SelectionListener() {

                    @Override
                    public void widgetSelected(SelectionEvent pE) {
                        // TESTING is shown before the apply step. With invalid manual fields,
                        // applyManualConfig overwrites it with INVALID and no test thread is
                        // started.
                        setStatus(Status.TESTING);
                        if (applyProxySettings(false)) {
                            testSettings();
                        }
                    }

                    @Override
                    public void widgetDefaultSelected(SelectionEvent pE) {
                    }
                });
            }
            // In dark mode, the parent and its own parent get the background and foreground
            // colors, while the group, labels, buttons and fields get only the foreground color.
            // The automatic button is recolored only if it was created.
            if (GuiUtil.isDarkMode()){
                pParent.getParent().setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND"));
                pParent.getParent().setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                pParent.setBackground(ColorCreator.getColorRegistry().get("DARK_MODE_BACKGROUND"));
                pParent.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                vGroup.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                vProxyLabel.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                vPortLabel.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                aNoneButton.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                if (!aHideWindowsButton) {
                    aWindowsButton.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                }
                aManualButton.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                aHostText.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
                aPortText.setForeground(ColorCreator.getColorRegistry().get("DARK_MODE_FOREGROUND"));
            }
        }
    }

    /**
     * Shows the given status in the status label, unless the label is disposed.
     *
     * @param pStatus
     */
    private void setStatus(Status pStatus) {
        // Results arrive later through asyncExec, possibly after the dialog has closed. SWT throws
        // an exception when a disposed widget is used, so this check returns first. A null status
        // leaves the label unchanged.
        if (aStatusLabel.isDisposed()) {
            return;
        }
        if (pStatus != null) {
            aStatusLabel.setForeground(pStatus.getColor());
            aStatusLabel.setText(pStatus.getText());
            // The layout is redone so the label resizes to fit the new text, since the messages
            // differ in length.
            aStatusLabel.getParent().layout(true);
        }
    }

    /**
     * Initializes the GUI with information from the current proxy setting.
     */
    private void initValues() {
        ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
        // The update URL decides both which manual proxy is shown here and which address
        // testSettings connects to.
        Optional<URL> vApplicationUpdateUrl = getUpdateApplicationHandlerService()
                                                                 .getApplicationUpdateUrl();

        aConfigType = vProxyService.getCurrentConfig();
        String vHost = "";
        int vPort = 0;

        if (vApplicationUpdateUrl.isPresent()) {
            // The manual configuration is always requested, whatever type is active. This way the
            // fields show the last stored manual host and port even while direct or automatic is
            // selected. get(0) relies on the service returning at least one entry.
            List<Proxy> vManualConfig = vProxyService
                                                     .getConfig(ProxyService.ProxyConfigType.CONFIG_MANUAL,
                                                                vApplicationUpdateUrl.get());
            Proxy vManualProxy = vManualConfig.get(0);

            // NO_PROXY means no manual proxy is stored, so the host stays "" and the port stays 0.
            if (!Proxy.NO_PROXY.equals(vManualProxy)) {
                InetSocketAddress vAddress = (InetSocketAddress) vManualProxy.address();
                vHost = vAddress.getHostName();
                vPort = vAddress.getPort();
            }
        }
        else {
            // Without an update URL the fields stay empty, but the config type and the selected
            // radio button are still set below.
            aLogger.error("No Update Application URL found");
            aLogger.error("initValues in ProxySettingsUI failed");
        }



        aHostText.setText(vHost);
        // The port is cleared first and then set only when it is non-zero, so a missing proxy
        // shows an empty field rather than "0".
        aPortText.setText("");
        if (vPort != 0) {
            aPortText.setText(Integer.toString(vPort));
        }
        // Host and port are kept only for the manual type. For example, manual with host h and
        // port 8080 builds MANUAL/h/8080, while direct builds just DIRECT, even if a stale manual
        // proxy was loaded into the fields.
        ProxyConfig.Builder vProxyConfigBuilder = new ProxyConfig.Builder(aConfigType);
        if (aConfigType == ProxyService.ProxyConfigType.CONFIG_MANUAL) {
            vProxyConfigBuilder.host(vHost).port(vPort);
        }

        aOriginalConfig = vProxyConfigBuilder.build();

        // A button is selected only if its data is the same object as aConfigType. If the type is
        // not yet determined, or is automatic while that button is hidden, no radio button is
        // selected.
        Arrays.asList(aManualButton, aNoneButton).forEach(button -> button.setSelection(aConfigType == button
                                                                                                     .getData()));

        if (!aHideWindowsButton) {
            aWindowsButton.setSelection(aConfigType == aWindowsButton.getData());
        }

        // Resetting aChanged must come last: setText on the host and port fields fires their
        // modify listeners, which set aChanged to true.
        toggleManualInputFields();
        aChanged = false;
    }

    /**
     * Toggles the state of the input fields for the manual proxy settings. They should be enabled if the button for a
     * manual proxy setting is selected.
     */
    private void toggleManualInputFields() {
        // The host and port fields accept input only while manual is selected and no test is
        // running.
        boolean vEnable = aManualButton.getSelection() && !aIsBusy;
        aHostText.setEditable(vEnable);
        aHostText.setEnabled(vEnable);
        aPortText.setEditable(vEnable);
        aPortText.setEnabled(vEnable);
    }

    /**
     * Enables or disables the buttons and input fields while a test is running.
     *
     * @param pIsBusy
     */
    public void setBusy(boolean pIsBusy) {
        // The flag is stored before toggleManualInputFields runs, because that method reads it to
        // decide whether the fields stay enabled.
        aIsBusy = pIsBusy;

        Arrays.asList(aNoneButton, aManualButton, aTestButton).forEach(btn -> btn.setEnabled(!aIsBusy));

        if (!aHideWindowsButton) {
            aWindowsButton.setEnabled(!aIsBusy);
        }

        toggleManualInputFields();
    }

    /**
     * Set by every radio selection and every host or port edit. In the shown code it is cleared
     * only at the end of initValues, so applying or testing does not reset it.
     */
    private boolean aChanged = false;

    /**
     * Starts a thread to test the selected proxy setting by connecting to a url.
     */
    private void testSettings() {

        // Runs on the UI thread before the worker starts. Busy is turned off only in the asyncExec
        // posted from the finally block, after the test result is known.
        setBusy(true);
        ConnectionTester aConnectionTester = ConnectionTesterFactory.getInstance().getConnectionTester();

        final Thread vThread = new Thread(() ->
        {

            // A holder object is used because the result is written inside the syncExec lambda and
            // read inside the asyncExec lambda, and lambdas can only capture effectively final
            // locals.
            AtomicBoolean aHasConfirmedInternetAccess = new AtomicBoolean(false);
            Optional<URL> vApplicationUpdateUrl = getUpdateApplicationHandlerService()
                                                                     .getApplicationUpdateUrl();

            try {
                if (vApplicationUpdateUrl.isPresent()) {
                    // getProxy reads the configuration that applyProxySettings has just written to
                    // the service, so the test checks the setting now selected rather than the
                    // original one.
                    aHasConfirmedInternetAccess
                                               .set(aConnectionTester
                                                                     .testConnection(vApplicationUpdateUrl.get(),
                                                                                     Pattern.compile("updateApplication"),
                                                                                     getProxy(vApplicationUpdateUrl.get())));
                }
                else {
                    aLogger.error("No Update Application URL found");
                    aLogger.error("testSettings failed");
                }

            }
            catch (PacMethodTooLargeException pEx) {
                // The recovery below runs on the UI thread and repeats the test there. The worker
                // thread waits for it, so the finally block sees the result of the second test.
                aLogger.error("PacMethodTooLargeException when AUTO proxy selected and tested", pEx);

                Display vDisplay = Display.getDefault();
                vDisplay.syncExec(() ->
                {
                    ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
                    // Each radio button is restored from the service's previous-setting flag for
                    // its type. If automatic was the previous choice, direct is selected instead,
                    // so the reapplied setting avoids the automatic configuration.
                    aNoneButton
                               .setSelection(vProxyService.getPreviousProxySetting(ProxyService.ProxyConfigType.CONFIG_DIRECT));
                    aWindowsButton
                                  .setSelection(vProxyService.getPreviousProxySetting(ProxyService.ProxyConfigType.CONFIG_AUTO));
                    aManualButton
                                  .setSelection(vProxyService.getPreviousProxySetting(ProxyService.ProxyConfigType.CONFIG_MANUAL));
                    if (aWindowsButton.getSelection()) {
                        // PAC file too large for SWUP to handle = no proxy
                        aNoneButton.setSelection(true);
                        aWindowsButton.setSelection(false);
                    }
                    // The restored choice is written back to the service before the second test,
                    // which then runs through getProxy exactly like the first one.
                    applyProxySettings(false);
                    aHasConfirmedInternetAccess.set(aConnectionTester
                                                                     .testConnection(vApplicationUpdateUrl.get(),
                                                                                     Pattern
                                                                                            .compile("updateApplication"),
                                                                                     getProxy(vApplicationUpdateUrl
                                                                                                                   .get())));

                    new ApplicationDialogDisplayer(vDisplay).displayError(EmmaUIMessages.EmmaProxySettingsUI_ProxyPacError);
                });

            }
            finally {
                // This always runs, whether the test succeeded, failed or went through the
                // recovery path, unless the dialog has been closed. For example, a true result
                // shows CONNECTED, while a missing update URL leaves the flag false and shows
                // NOT_CONNECTED.
                if (!aTestButton.isDisposed()) {
                    Display.getDefault().asyncExec(() ->
                    {
                        if (aHasConfirmedInternetAccess.get()) {
                            setStatus(Status.CONNECTED);
                        }
                        else {
                            setStatus(Status.NOT_CONNECTED);
                        }
                        setBusy(false);
                    });

                }
            }
        });
        vThread.start();
    }

    /**
     * Search for proxy.
     *
     * @param pTestUrl
     * @return proxy or null.
     */
    private Proxy getProxy(URL pTestUrl) {
        // Starts with an empty list so that a null current config type also leads to null. Only a
        // list with exactly one proxy is used; an empty list or one with two entries returns null,
        // which is then passed to the connection tester.
        List<Proxy> vProxyList = Collections.emptyList();
        ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
        ProxyService.ProxyConfigType vCurrentConfig = vProxyService.getCurrentConfig();
        if (vCurrentConfig != null) {
            vProxyList = vProxyService.getConfig(vCurrentConfig, pTestUrl);
        }

        return vProxyList.size() == 1 ? vProxyList.get(0) : null;
    }

    /**
     * Write selected proxy to internal state.
     *
     * @return true if saved.
     */
    public boolean applyProxySettings(boolean pShowSavedStatus) {
        // Only the manual branch can fail. Automatic and direct are written unconditionally, and
        // BusyIndicator shows the busy cursor while setProxyConfig runs on the UI thread. When the
        // automatic button is hidden, any choice other than manual falls through to direct.
        ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
        boolean vSuccessful = true;
        if (aManualButton.getSelection()) {
            vSuccessful = applyManualConfig(vProxyService);
        }
        else if (!aHideWindowsButton && aWindowsButton.getSelection()) {
            BusyIndicator.showWhile(Display.getCurrent(),
                                    () -> vProxyService.setProxyConfig(ProxyConfig.AUTO_REFRESH));
        }
        else {
            BusyIndicator.showWhile(Display.getCurrent(), () -> vProxyService.setProxyConfig(ProxyConfig.DIRECT));
        }
        // VALID is shown only when the caller asks for it, which in the shown code is only the
        // direct radio button.
        if (vSuccessful && pShowSavedStatus) {
            setStatus(Status.VALID);
        }
        return vSuccessful;
    }

    /**
     * Saves the manual proxy settings.
     *
     * @param pProxyService
     * @return true if settings was successful.
     */
    private boolean applyManualConfig(ProxyService pProxyService) {
        String vHost = aHostText.getText();
        String vPort = aPortText.getText();
        // Validation happens in stages: the service must be present, then host and port must be
        // non-empty, then the host must resolve. Any failure shows INVALID and returns false
        // without changing the service.
        boolean vSuccessful = pProxyService != null;
        if (vSuccessful) {
            vSuccessful = vHost != null && !vHost.isEmpty() && vPort != null && !vPort.isEmpty();
        }
        if (!vSuccessful) {
            setStatus(Status.INVALID);
        }

        if (vSuccessful) {
            try {
                // Resolving the host is a blocking name lookup on the UI thread. An unknown host
                // makes the configuration invalid, while an IP literal resolves without a lookup.
                InetAddress.getByName(vHost);
            }
            catch (UnknownHostException e1) {
                vSuccessful = false;
            }
        }
        if (!vSuccessful) {
            setStatus(Status.INVALID);
        }

        if (vSuccessful) {
            // The port text holds only digits because of the verify listener, and it is non-empty
            // because of the check above, so parseInt receives digit-only input here.
            ProxyConfig vProxyConfig = new ProxyConfig.Builder(ProxyService.ProxyConfigType.CONFIG_MANUAL)
                                                                                             .host(vHost)
                                                                                             .port(Integer
                                                                                                           .parseInt(vPort))
                                                                                             .build();

            BusyIndicator.showWhile(Display.getCurrent(), () -> pProxyService.setProxyConfig(vProxyConfig));
        }
        return vSuccessful;
    }

    /**
     * Restore original proxy setting.
     */
    public void revertProxySettings() {
        // Writes the configuration captured in initValues back to the service and stores its type
        // as the previous setting, which the large PAC recovery path in testSettings reads.
        // Widgets and aChanged are left unchanged.
        ProxyService vProxyService = ProxyServiceFactory.getInstance().getProxyService();
        vProxyService.setProxyConfig(aOriginalConfig);
        vProxyService.setPreviousProxySetting(aOriginalConfig.getProxyConfigType());
    }

    /**
     * Looks up the service that provides the application update URL.
     *
     * @return the update application handler service.
     */
    private static UpdateApplicationHandlerService getUpdateApplicationHandlerService() {
        // The service is looked up again on every call, both from initValues on the UI thread and
        // from the test worker thread.
        return LookupServices.getServiceFromBundle(ProxySettingsUI.class,
                                                                                     UpdateApplicationHandlerService.class);
    }

    /**
     * Dialog will show info about invalid proxy configuration.
     */
    public void showInvalidProxyDialog() {
        // The manual radio button is used only to find the shell that parents the error dialog. It
        // always exists, unlike the automatic button.
        EmmaMessageDialog.openError(aManualButton.getShell(),
                                    EmmaUIMessages.HttpProxySettings_FailedToAccessServerTitle,
                                    EmmaUIMessages.HttpProxySettings_FailedToAccessServerMessage);
    }

    /**
     * @return true if there are unsaved changes.
     */
    public boolean needsSaving() {
        // Reports true after any radio selection or field edit since initValues, even if the edit
        // was later undone.
        return aChanged;
    }

    /**
     * The UI element for "no proxy" settings.
     */
    private Button aNoneButton;

    /**
     * The UI element for the Windows proxy settings.
     */
    private Button aWindowsButton;

    /**
     * The UI element for the manual proxy settings.
     */
    private Button aManualButton;

    /**
     * The UI element where the host name will be entered for manual proxy settings.
     */
    private Text aHostText;

    /**
     * The UI element where the port number will be entered for manual proxy settings.
     */
    private Text aPortText;

    /**
     * The UI element where the status of the test is displayed.
     */
    private Label aStatusLabel;

    /**
     * The UI element to start a test of the selected proxy settings.
     */
    private Button aTestButton;

    /**
     * The proxy configuration at the time the UI was opened, used for reverting.
     */
    private ProxyConfig aOriginalConfig;
}
