package com.velnenor.cs.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.proxy.ProxyResolver;
import com.velnenor.cs.network.proxy.pac.PacScriptEvaluator;
import com.velnenor.cs.network.proxy.win32.internal.WinNetworkErrorCodes;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * The DHCP server can be setup by system administrators to return a URL that
 * references a PAC script (see rfc2939 - Dynamic Host Configuration Protocol
 * (DHCP) Options for Intranet Proxy Server Discovery). There is an overloaded
 * DHCP message (Option 252 the value) containing the URL that can be returned
 * to the client.
 *
 *
 */
class DHCPScriptResolver implements ProxyResolver {

    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private final PacScriptEvaluator pacEvaluator;
    static final String DEFAULT_WPAD_SCRIPT = "http://wpad/wpad.dat"; //$NON-NLS-1$

    DHCPScriptResolver(PacScriptEvaluator pacEval) {
        this.pacEvaluator = pacEval;
    }

    @Override
    public String getName() {
        return "DHCP Script Resolver"; //$NON-NLS-1$
    }

    @Override
    public List<Proxy> resolveProxy(URL url) {
        // Stays empty when the DHCP query or the script evaluation throws IOException.
        List<Proxy> proxy = Collections.emptyList();
        DHCP dhcp = new DHCP();
        try {
            String urlString = dhcp.getScriptURL();
            // Only null falls back to the default WPAD address. The empty string for "no IPv4
            // address" reaches new URL(""), which throws MalformedURLException and is logged
            // below.
            if (urlString != null) {
                URL config = new URL(urlString);
                proxy = pacEvaluator.findProxyFor(url, config);
            } else {
                // defaulting here
                URL defaultURL = new URL(DEFAULT_WPAD_SCRIPT);
                proxy = pacEvaluator.findProxyFor(url, defaultURL);
            }
        } catch (IOException e) {
            logger.error(WinNetworkErrorCodes.EC_C2_F14, "Failed to resolve DHCP proxy settings: " + e.getMessage(), e); //$NON-NLS-1$
        }
        return proxy;
    }
}
