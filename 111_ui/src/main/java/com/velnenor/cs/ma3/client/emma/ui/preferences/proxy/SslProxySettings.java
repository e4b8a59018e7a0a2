/*
 * Builds an SWT group that edits the HTTPS proxy setting: three radio buttons choose the mode, and
 * host and port fields hold a manual proxy. The constructor builds the widgets first and then
 * calls initValues, which reads the current HTTPS setting from the ProxyService, selects the
 * matching button, fills host and port from the stored manual proxy and records all three as the
 * original values. aConfigType follows the button choice, and isDirty compares it and the two
 * fields with the originals. saveSslProxyConfig writes the current choice back to the service, and
 * revertSslProxySettings writes the original one back. setBusy and toggleFields share aIsBusy so
 * that the fields can be edited only in manual mode and only while not busy.
 */
package com.velnenor.cs.ma3.client.emma.ui.preferences.proxy;

import com.velnenor.cs.ma3.client.emma.ui.dialog.EmmaMessageDialog;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.util.GridLayoutUtil;
import com.velnenor.cs.network.proxy.ProxyService;
import com.velnenor.cs.network.proxy.ProxyService.ProxyConfigType;
import com.velnenor.cs.network.proxy.ProxyServiceFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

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

public class SslProxySettings {

    /**
     * Set only by setBusy; toggleFields reads it so the host and port fields stay disabled during
     * busy periods even when manual mode is chosen.
     */
    private boolean aIsBusy;

    private Button aSameButton;

    private Button aNoProxyButton;

    private Button aManualButton;

    private Text aHostText;

    private Text aPortText;

    /**
     * The mode currently chosen in the UI: loaded from the service, updated by the selection
     * listener and compared with aOriginalConfigType in isDirty.
     */
    private ProxyConfigType aConfigType;

    /**
     * Host and port as loaded by initValues, kept as strings so that isDirty can compare them with
     * the field text directly; revertSslProxySettings rebuilds the manual proxy from them.
     */
    private String aOriginalHost;

    private String aOriginalPort;

    /**
     * Mode read from the service in initValues, written back by revertSslProxySettings.
     */
    private ProxyConfigType aOriginalConfigType;

    SslProxySettings(Composite pParentComposite) {
        // The widgets must exist before initValues runs, because it sets button selections and
        // field text on them.
        initUI(pParentComposite);

        ProxyService proxyService = ProxyServiceFactory.getInstance().getProxyService();
        aConfigType = proxyService.getCurrentConfig("https");

        initValues();
    }

    private void initUI(Composite pParent) {
        Group sslProxyGroup = new Group(pParent, SWT.SHADOW_ETCHED_IN);
        sslProxyGroup.setLayout(new GridLayout(6, false));
        sslProxyGroup.setText(EmmaUIMessages.SslProxySettings_SslProxy);

        aSameButton = GridLayoutUtil.createRadioButton(sslProxyGroup, EmmaUIMessages.SslProxySettings_SameAsHttp);
        // Each radio button carries its ProxyConfigType as widget data, and the shared selection
        // listener copies that value into aConfigType.
        aSameButton.setData(ProxyConfigType.CONFIG_AUTO);
        aNoProxyButton = GridLayoutUtil.createRadioButton(sslProxyGroup, EmmaUIMessages.SslProxySettings_Direct);
        aNoProxyButton.setData(ProxyConfigType.CONFIG_DIRECT);
        aManualButton = GridLayoutUtil.createRadioButton(sslProxyGroup, EmmaUIMessages.SslProxySettings_ManualConfig);
        aManualButton.setData(ProxyConfigType.CONFIG_MANUAL);

        // empty block
        Composite indentComposite = new Composite(sslProxyGroup, SWT.NONE);
        // Blank 50 x 5 pixel spacer cell placed between the radio buttons and the host field.
        GridData data = new GridData(50, 5);
        indentComposite.setLayoutData(data);

        // host name
        Label httpProxyServerLabel = new Label(sslProxyGroup, SWT.NONE);
        httpProxyServerLabel.setText(EmmaUIMessages.SslProxySettings_ProxyServer);
        aHostText = GridLayoutUtil.createText(sslProxyGroup, 30);

        // port
        Label portLabel = new Label(sslProxyGroup, SWT.NONE);
        portLabel.setText(EmmaUIMessages.SslProxySettings_Port);
        aPortText = GridLayoutUtil.createText(sslProxyGroup, 5);
        // allow digits only
        aPortText.addListener(SWT.Verify, new Listener() {
            public void handleEvent(Event pEvent) {
                // pEvent.text is the text about to be inserted. A deletion brings an empty string,
                // so the loop does not run and the edit is allowed, while a paste such as "80a" is
                // refused whole rather than trimmed to "80".
                String string = pEvent.text;
                char[] chars = new char[string.length()];
                string.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if (!('0' <= chars[i] && chars[i] <= '9')) {
                        pEvent.doit = false;
                        return;
                    }
                }
            }
        });

        // One listener serves all three buttons; the widget's data tells which mode was picked,
        // and toggleFields then enables or disables host and port to match.
        SelectionListener selectionAdapter = new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent pEvent) {
                // Radio buttons also fire for the button losing selection, so events from the
                // deselected one are ignored; the value is re-read from the service only in
                // initValues.
                if (((Button)pEvent.widget).getSelection()) {
                    aConfigType = (ProxyConfigType)pEvent.widget.getData();
                    toggleFields();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent pEvent) {
                // Default selection is applied without the selection check used above.
                aConfigType = (ProxyConfigType)pEvent.widget.getData();
                toggleFields();
            }
        };
        aSameButton.addSelectionListener(selectionAdapter);
        aNoProxyButton.addSelectionListener(selectionAdapter);
        aManualButton.addSelectionListener(selectionAdapter);
    }

    private void initValues() {
        ProxyService proxyService = ProxyServiceFactory.getInstance().getProxyService();

        aConfigType = proxyService.getCurrentConfig("https");
        // Exactly one button ends up selected when the service returns one of the three handled
        // types; for any other type none is selected and toggleFields disables the fields.
        aManualButton.setSelection(aConfigType == ProxyConfigType.CONFIG_MANUAL);
        aNoProxyButton.setSelection(aConfigType == ProxyConfigType.CONFIG_DIRECT);
        aSameButton.setSelection(aConfigType == ProxyConfigType.CONFIG_AUTO);

        // The manual list is read even when another mode is active, so the fields still show the
        // stored manual proxy; get(0) expects the list to hold at least one entry.
        List<Proxy> proxyList = proxyService.getConfig(ProxyConfigType.CONFIG_MANUAL, "https");
        String host = "";
        String port = "";
        Proxy proxy = proxyList.get(0);
        // Proxy.NO_PROXY means no manual proxy is stored, so host and port stay empty; otherwise a
        // proxy at proxy.example:8080 gives host "proxy.example" and port "8080".
        if (proxy != Proxy.NO_PROXY) {
            InetSocketAddress address = (InetSocketAddress)proxy.address();
            host = address.getHostName();
            port = address.getPort() + "";
        }

        aHostText.setText(host);
        aPortText.setText(port);

        // Originals are taken from the same strings just put in the fields, so isDirty is false
        // right after loading.
        aOriginalHost = host;
        aOriginalPort = port;
        aOriginalConfigType = aConfigType;

        toggleFields();
    }

    boolean isDirty() {
        // For example, original port "8080" and a field now reading "8081" makes this true even if
        // the mode is unchanged.
        return aOriginalConfigType != aConfigType
                || !aOriginalHost.equals(aHostText.getText()) || !aOriginalPort.equals(aPortText.getText());
    }

    /**
     * Returns false for manual mode with an empty host or port, a host name that cannot be
     * resolved or a port that does not parse or exceeds 65535; the service is not changed in those
     * cases.
     */
    boolean saveSslProxyConfig() {
        ProxyService proxyService = ProxyServiceFactory.getInstance().getProxyService();
        if (aManualButton.getSelection()) {
            String host = aHostText.getText();
            String portNumber = aPortText.getText();
            if (host.length() == 0 || portNumber.length() == 0) {
                return false;
            }
            try {
                // Resolves the name only to validate it; getByName may perform a DNS lookup, so
                // this call can block.
                InetAddress.getByName(host);
            } catch (UnknownHostException uhe) {
                return false;
            }
            // The verify listener admits digits only, so a long run such as "99999999999" that
            // overflows int is rejected like any port above 65535; 0 is accepted.
            int port;
            try {
                port = Integer.parseInt(portNumber);
            } catch (NumberFormatException nfe) {
                return false;
            }
            // No lower bound check is needed beyond this, because the verify listener keeps out
            // minus signs.
            if (port > 65535) {
                return false;
            }
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            // The HTTPS setting is stored as a single HTTP-type proxy in a one-element list.
            Proxy proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
            ArrayList<Proxy> proxyList = new ArrayList<Proxy>();
            proxyList.add(proxy);
            proxyService.useManual("https", proxyList);
        }
        else if (aNoProxyButton.getSelection()) {
            proxyService.useDirect("https");
        }
        else if (aSameButton.getSelection()) {
            proxyService.useAuto("https");
        }
        return true;
    }

    void showInvalidProxyDialog() {
        EmmaMessageDialog.openError(aManualButton.getShell(), EmmaUIMessages.HttpProxySettings_FailedToAccessServerTitle, EmmaUIMessages.SslProxySettings_InvalidProxySettings);
    }

    /**
     * Locks the mode buttons, and through toggleFields the host and port fields, while pIsBusy is
     * true; passing false restores them according to the chosen mode.
     */
    void setBusy(boolean pIsBusy) {
        aIsBusy = pIsBusy;
        aSameButton.setEnabled(!pIsBusy);
        aNoProxyButton.setEnabled(!pIsBusy);
        aManualButton.setEnabled(!pIsBusy);
        toggleFields();
    }

    private void toggleFields() {
        // Editable and enabled are set together so the fields also look inactive outside manual
        // mode.
        boolean enable = aConfigType == ProxyConfigType.CONFIG_MANUAL;
        aHostText.setEditable(enable && !aIsBusy);
        aHostText.setEnabled(enable && !aIsBusy);
        aPortText.setEditable(enable && !aIsBusy);
        aPortText.setEnabled(enable && !aIsBusy);
    }

    /**
     * Writes the original mode, and for manual mode the original host and port, back to the
     * service, but only when something changed; returns whether anything was written.
     */
    protected boolean revertSslProxySettings() {
        if (!isDirty()) {
            return false;
        }

        ProxyService proxyService = ProxyServiceFactory.getInstance().getProxyService();
        switch (aOriginalConfigType) {
            case CONFIG_AUTO:
                proxyService.useAuto("https");
                break;
            case CONFIG_MANUAL:
                // Rebuilds the same single HTTP proxy that initValues read, from the host and port
                // strings kept then.
                String host = aOriginalHost;
                String port = aOriginalPort;
                int proxyPort = Integer.parseInt(port);
                InetSocketAddress socketAddress = new InetSocketAddress(host, proxyPort);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                List<Proxy> proxyList = new ArrayList<Proxy>();
                proxyList.add(proxy);
                proxyService.useManual("https", proxyList);
                break;
            case CONFIG_DIRECT:
                proxyService.useDirect("https");
                break;
            // Any other original type writes nothing, though the method still reports true.
            default:
                break;
        }
        return true;
    }
}
