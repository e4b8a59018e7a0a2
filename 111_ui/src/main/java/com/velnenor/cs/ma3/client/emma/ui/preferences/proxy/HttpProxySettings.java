package com.velnenor.cs.ma3.client.emma.ui.preferences.proxy;

import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GridLayoutUtil;
import com.velnenor.cs.ma3.core.update.UpdateManager;
import com.velnenor.cs.network.connection.ConnectionTester;
import com.velnenor.cs.network.connection.ConnectionTesterFactory;
import com.velnenor.cs.network.proxy.ProxyService;
import com.velnenor.cs.network.proxy.ProxyService.ProxyConfigType;
import com.velnenor.cs.network.proxy.ProxyServiceFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Class with configuration settings for http proxy.
 */
class HttpProxySettings {

    private Button aAutoButton;
    private Button aNoneButton;
    private Button aManualButton;
    private Text aHostText;
    private Text aPortText;
    private ProxyConfigType aConfigType;
    /**
     * While true, the radio buttons and the host and port fields are disabled, whatever mode is
     * selected.
     */
    private boolean aIsBusy;
    /**
     * Snapshot of the loaded values; isDirty compares against these and revertHttpProxySettings
     * restores from them.
     */
    private String aOriginalHost;
    private String aOriginalPort;
    private ProxyConfigType aOriginalConfigType;
    /**
     * Written by the test thread in testSettings and read by the caller after it is notified.
     */
    private boolean aHasConfirmedInternetAccess;

    /**
     * @param parent
     *            the Composite
     */
    HttpProxySettings(Composite parent) {
        initUI(parent);
        initValues();
    }

    /**
     * Initiates the UI.
     * 
     * @param parent
     *            the Composite
     */
    private void initUI(Composite parent) {
        Group lGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        lGroup.setLayout(new GridLayout(6, false));
        lGroup.setText(EmmaUIMessages.HttpProxySettings_HttpProxy);

        // Buttons
        aAutoButton = GridLayoutUtil.createRadioButton(lGroup, EmmaUIMessages.HttpProxySettings_AutoConfig);
        aAutoButton.setData(ProxyConfigType.CONFIG_AUTO);
        aNoneButton = GridLayoutUtil.createRadioButton(lGroup, EmmaUIMessages.HttpProxySettings_Direct);
        aNoneButton.setData(ProxyConfigType.CONFIG_DIRECT);
        aManualButton = GridLayoutUtil.createRadioButton(lGroup, EmmaUIMessages.HttpProxySettings_Manual);
        aManualButton.setData(ProxyConfigType.CONFIG_MANUAL);

        // Spacing
        Composite lSpacer = new Composite(lGroup, SWT.NONE);
        lSpacer.setLayoutData(new GridData(50, 5));

        // Host & port
        new Label(lGroup, SWT.NONE).setText(EmmaUIMessages.HttpProxySettings_ProxyServer);
        aHostText = GridLayoutUtil.createText(lGroup, 30);
        new Label(lGroup, SWT.NONE).setText(EmmaUIMessages.HttpProxySettings_Port);
        aPortText = GridLayoutUtil.createText(lGroup, 5);
        aPortText.addListener(SWT.Verify, new Listener() {

            @Override
            public void handleEvent(Event event) {
                String string = event.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                        event.doit = false;
                        return;
                    }
                }
            }
        });

        // Selection listeners
        SelectionListener listener = new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each radio button carries its ProxyConfigType as widget data, set in initUI, so
                // the selected mode is read straight from the event source; the event of the
                // button losing its selection is ignored.
                if (((Button) e.widget).getSelection()) {
                    aConfigType = (ProxyConfigType) e.widget.getData();
                    toggleFields();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                aConfigType = (ProxyConfigType) e.widget.getData();
                toggleFields();
            }
        };

        aAutoButton.addSelectionListener(listener);
        aNoneButton.addSelectionListener(listener);
        aManualButton.addSelectionListener(listener);

    }

    /**
     * Initiates the values.
     */
    private void initValues() {
        // Set the correct values for GUI
        ProxyService service = ProxyServiceFactory.getInstance().getProxyService();
        aConfigType = service.getCurrentConfig("http");
        List<Proxy> proxies = service.getConfig(ProxyConfigType.CONFIG_MANUAL, "http");
        String host = "";
        String port = "";
        // Assumes the manual list holds at least one entry; an empty list throws here. NO_PROXY
        // leaves host and port empty.
        final Proxy proxy = proxies.get(0);
        if (proxy != Proxy.NO_PROXY) {
            // Only an InetSocketAddress is expected from a non-direct proxy; any other address
            // type fails this cast.
            host = ((InetSocketAddress) proxy.address()).getHostName();
            port = String.valueOf(((InetSocketAddress) proxy.address()).getPort());
        }
        aHostText.setText(host);
        aPortText.setText(port);

        aOriginalHost = host;
        aOriginalPort = port;
        aOriginalConfigType = aConfigType;
        aManualButton.setSelection(aConfigType == ProxyConfigType.CONFIG_MANUAL);
        aAutoButton.setSelection(aConfigType == ProxyConfigType.CONFIG_AUTO);
        aNoneButton.setSelection(aConfigType == ProxyConfigType.CONFIG_DIRECT);
        toggleFields();
    }

    /**
     * @return true if anything has been changed
     */
    boolean isDirty() {
        if (aOriginalConfigType != aConfigType || !aOriginalHost.equals(aHostText.getText())
                || !aOriginalPort.equals(aPortText.getText())) {
            return true;
        }
        return false;
    }

    /**
     * Toggle the text field depending what is selected in the radio button group.
     */
    private void toggleFields() {
        boolean lManualSelcted = (aConfigType == ProxyConfigType.CONFIG_MANUAL);
        // Host and port can be edited only in manual mode and only when not busy; setBusy and
        // selection changes both rerun this.
        aHostText.setEditable(lManualSelcted && !aIsBusy);
        aHostText.setEnabled(lManualSelcted && !aIsBusy);
        aPortText.setEditable(lManualSelcted && !aIsBusy);
        aPortText.setEnabled(lManualSelcted && !aIsBusy);
    }

    /**
     * Sets busy property.
     * 
     * @param isBusy
     *            flag if object is in mode being busy and disable interaction.
     */
    protected void setBusy(boolean isBusy) {
        aIsBusy = isBusy;

        aAutoButton.setEnabled(!aIsBusy);
        aNoneButton.setEnabled(!aIsBusy);
        aManualButton.setEnabled(!aIsBusy);

        toggleFields();
    }

    /**
     * Check if Internet was reached through current proxy settings. Only valid after call to applyAndTestHttpProxySettings.
     * 
     * @return true if Internet is reachable. False otherwise
     */
    public boolean hasConfirmedInternetAccess() {
        return aHasConfirmedInternetAccess;
    }

    /**
     * Shows a dialog telling the user that the proxy settings did not work.
     */
    void showInvalidProxyDialog() {
        EmmaMessageDialog.openError(aAutoButton.getShell(), EmmaUIMessages.HttpProxySettings_FailedToAccessServerTitle,
                EmmaUIMessages.HttpProxySettings_FailedToAccessServerMessage);
    }

    /**
     * @return true if the http settings could be applied and the settings gives access to the internet
     */
    boolean applyAndTestHttpProxySettings() {
        boolean applied = applyHttpProxySettings();
        if (applied) {
            return testSettings();
        } else {
            return false;
        }
    }

    /**
     * Test internet access using the updatecheckURL. The test runs in a separate thread while the caller waits for it.
     * 
     * @return true if Internet is reachable. False otherwise
     */
    protected boolean testSettings() {

        final ConnectionTester aConnectionTester = ConnectionTesterFactory.getInstance().getConnectionTester();
        final Object vLock = new Object();

        Runnable aConnectionTestTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The update check URL serves as the probe, and success needs the response to
                    // contain the literal text <target-application>.
                    URL aTestUrl = new URL(UpdateManager.getInstance().getConfig().getUpdateCheckURL());
                    Pattern aTestPattern = Pattern.compile("<target-application>");

                    aHasConfirmedInternetAccess = aConnectionTester.testConnection(aTestUrl, aTestPattern);

                } catch (MalformedURLException e) {
                    aHasConfirmedInternetAccess = false;
                }
                // Notify runs after the result is written, so the waiting caller sees the final
                // value. A runtime exception other than MalformedURLException skips the notify.
                synchronized (vLock) {
                    vLock.notify();
                }
            }

        };

        Thread t = new Thread(aConnectionTestTask);
        // The thread starts while the lock is held, so its notify cannot run before this wait
        // releases the lock and the wakeup cannot be lost.
        synchronized (vLock) {
            try {
                t.start();
                vLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return aHasConfirmedInternetAccess;
    }

    /**
     * @return true if the settings could be applied
     */
    protected boolean applyHttpProxySettings() {
        String host = aHostText.getText();
        String port = aPortText.getText();
        ProxyService service = ProxyServiceFactory.getInstance().getProxyService();

        // Modes are read from the buttons, not from aConfigType; with none selected the direct
        // branch runs.
        if (aManualButton.getSelection()) {
            // An empty host or port fails before any lookup, and nothing is applied to the
            // service.
            if (host.length() == 0 || port.length() == 0) {
                return false;
            } else {
                try {
                    // Test for valid address
                    InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                    return false;
                }
                // The verify listener allows digits only, so a port past int range or above
                // 65535 is rejected here and nothing is applied.
                InetSocketAddress aAddress;
                try {
                    aAddress = new InetSocketAddress(host, Integer.parseInt(port));
                } catch (IllegalArgumentException e) {
                    return false;
                }
                Proxy proxy = new Proxy(Type.HTTP, aAddress);
                List<Proxy> proxies = new ArrayList<Proxy>();
                proxies.add(proxy);
                service.useManual("http", proxies);
            }
        } else if (aAutoButton.getSelection()) {
            service.useAutoRefresh("http");
        } else {
            service.useDirect("http");
        }
        return true;
    }

    /**
     * @return true if the previous settings could be restored
     */
    protected boolean revertHttpProxySettings() {
        ProxyService service = ProxyServiceFactory.getInstance().getProxyService();
        switch (aOriginalConfigType) {
        case CONFIG_AUTO:
            service.useAutoRefresh("http");
            return true;

        case CONFIG_MANUAL:
            // The host length is checked twice and the port never is, so an empty original port
            // reaches parseInt.
            if (aOriginalHost.length() == 0 || aOriginalHost.length() == 0) {
                return false;
            } else {
                try {
                    // Test for valid address
                    InetAddress.getByName(aOriginalHost);
                } catch (UnknownHostException e) {
                    return false;
                }
                InetSocketAddress aAddress = new InetSocketAddress(aOriginalHost, Integer.parseInt(aOriginalPort));
                Proxy proxy = new Proxy(Type.HTTP, aAddress);
                List<Proxy> proxies = new ArrayList<Proxy>();
                proxies.add(proxy);
                service.useManual("http", proxies);
                return true;
            }

        // Any other type, including one added later, falls through to direct.
        default:
        case CONFIG_DIRECT:
            service.useDirect("http");
            return true;
        }
    }

}
