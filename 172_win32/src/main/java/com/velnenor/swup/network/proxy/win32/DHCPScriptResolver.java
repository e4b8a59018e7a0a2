/*
 * Proxy resolver that gets a PAC script URL through a DHCPINFORM query, downloads the script once
 * per loadConfiguration, and answers each resolveProxy by evaluating the stored script for the
 * requested URL. Both methods are synchronized on the resolver, so a lookup never sees a script
 * that is only partly replaced. Until a load succeeds the resolver is unconfigured and returns an
 * empty list.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.pac.PacScriptEvaluator;
import com.velnenor.swup.network.proxy.pac.UrlResourceReader;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Resolves proxies through a PAC script whose URL is obtained via DHCP.
 */
class DHCPScriptResolver implements ProxyResolver {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final PacScriptEvaluator aPacEvaluator;

    static final int PRIORITY = 1;
    private String aPacScript;

    private String aPacDescription;

    DHCPScriptResolver(PacScriptEvaluator aPacEvaluator) {
        this.aPacEvaluator = aPacEvaluator;
    }

    @Override
    public String getName() {
        return "DHCP Script Resolver";
    }

    @Override
    public synchronized List<Proxy> resolveProxy(URL address) {
        List<Proxy> proxies = Collections.emptyList();
        if (isConfigured()) {
            proxies = aPacEvaluator.findProxyFor(address, aPacScript);
        } else {
            aLogger.error("DHCPScriptResolver.resolveProxy called before configuration loaded");
        }
        return proxies;
    }

    @Override
    public synchronized void loadConfiguration() {
        // Cleared first so that a failed or empty lookup leaves the resolver unconfigured; the
        // description field is left as it was.
        aPacScript = null;

        DHCP dhcp = new DHCP();
        try {
            String scriptURL = dhcp.getScriptURL();
            if (scriptURL != null) {
                aLogger.debug("Loading PAC script: " + scriptURL);
                String script = UrlResourceReader.readAsString(new URL(scriptURL));
                aPacDescription = scriptURL;
                aPacScript = script;
            } else {
                aLogger.debug("No Proxy Auto Configuration Script found through DHCP");
            }
            // Runs whether or not a script was found, but is skipped when the DHCP query or the
            // download throws, because the catch bypasses it.
            aPacEvaluator.clearCache();
        } catch (IOException e) {
            // IOException here covers socket errors, EOFException from option parsing, a malformed
            // URL (including the empty string) and errors thrown by the download.
            aLogger.error("Failed to resolve PAC script", e);
        }
    }

    @Override
    public boolean isConfigured() {
        return aPacScript != null ? true : false;
    }

    @Override
    public String getConfigurationDescription() {
        return aPacDescription;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
