/*
 * Proxy resolver that reads the AutoConfigURL value from the current user's Internet Settings
 * registry key, downloads the PAC script it names, and evaluates that script on every resolveProxy
 * call. loadConfiguration and resolveProxy are synchronized on the resolver. The evaluator's cache
 * is cleared only after a new script is stored, so cached answers from an earlier script are
 * dropped. Until a download succeeds the resolver is unconfigured, and resolveProxy logs an error
 * and returns an empty list.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.cs.registry.WinRegistryKey;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.pac.PacScriptEvaluator;
import com.velnenor.swup.network.proxy.pac.UrlResourceReader;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Optional;

/**
 * Retrieves the HTTP proxy config PAC file from the registry
 */

class IEProxyScriptResolver implements ProxyResolver {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final WinRegistryKey SCRIPT_ROOT = WinRegistryKey.KEY_CURRENT_USER;
    private static final String SCRIPT_PATH = "Software\\Microsoft\\Windows\\CurrentVersion"
            + "\\Internet Settings";
    private static final String SCRIPT_KEY = "AutoConfigURL";
    private static final int PRIORITY = 2;
    private final PacScriptEvaluator aPacEvaluator;
    private String aPacScript;
    private String aPacDescription;

    IEProxyScriptResolver(PacScriptEvaluator aPacEvaluator) {
        this.aPacEvaluator = aPacEvaluator;
    }

    @Override
    public String getName() {
        return "IE Proxy Script Resolver";
    }

    @Override
    public synchronized List<Proxy> resolveProxy(URL address) {
        List<Proxy> proxies = Collections.emptyList();
        if (isConfigured()) {
            proxies = aPacEvaluator.findProxyFor(address, aPacScript);
        } else {
            aLogger.error("IEProxyScriptResolver.resolveProxy called before configuration loaded");
        }
        return proxies;
    }

    @Override
    public synchronized void loadConfiguration() {
        // Cleared before the lookup so that a missing value or a failed download leaves the
        // resolver unconfigured, while aPacDescription keeps whatever it held.
        aPacScript = null;
        Optional<WinRegistryEditor> regEditor = WinRegistryEditorFactory.getRegistryEditor();
        if (regEditor.isPresent()) {
            String pacFileScript = regEditor.get().getKeyVal(SCRIPT_ROOT, SCRIPT_PATH, SCRIPT_KEY);
            if (pacFileScript != null) {
                aLogger.debug("Loading PAC script: " + pacFileScript);
                try {
                    // A registry value that is not a valid URL throws MalformedURLException, which
                    // is an IOException, and the catch below logs it like a download failure.
                    String script = UrlResourceReader.readAsString(new URL(pacFileScript));
                    aPacDescription = pacFileScript;
                    aPacScript = script;
                    aPacEvaluator.clearCache();
                } catch (IOException e) {
                    aLogger.error("Failed to resolve PAC script", e);
                }
            } else {
                aLogger.debug("No IE Proxy Auto Configration Script found in the registry.");
            }
        } else {
            aLogger.error("No registry editor available.");
            // Unchecked, so a missing registry editor reaches the caller of loadConfiguration
            // instead of being logged as an ordinary failure.
            throw new MissingResourceException("Probably not on Windows", "WinRegistryEditor", "");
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
