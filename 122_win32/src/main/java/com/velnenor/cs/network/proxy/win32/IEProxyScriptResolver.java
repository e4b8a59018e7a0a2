package com.velnenor.cs.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.proxy.ProxyResolver;
import com.velnenor.cs.network.proxy.pac.PacScriptEvaluator;
import com.velnenor.cs.network.proxy.win32.internal.WinNetworkErrorCodes;
import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.cs.registry.WinRegistryKey;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * The IE proxy configuration dialog contains the option to use an Automatic
 * Configuration Script and also a 'dnsResolve' option. We consider only the
 * first option in this class.
 *
 *
 */
class IEProxyScriptResolver implements ProxyResolver {

    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final WinRegistryKey SCRIPT_ROOT = WinRegistryKey.KEY_CURRENT_USER;
    private static final String SCRIPT_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings"; //$NON-NLS-1$
    private static final String SCRIPT_KEY = "AutoConfigURL"; //$NON-NLS-1$
    private final PacScriptEvaluator pacEvaluator;

    IEProxyScriptResolver(PacScriptEvaluator pacEval) {
        pacEvaluator = pacEval;
    }

    @Override
    public String getName() {
        return "IE Proxy Script Resolver"; //$NON-NLS-1$
    }

    @Override
    public List<Proxy> resolveProxy(URL url) {
        // The factory gives no editor off Windows; then no script is configured.
        WinRegistryEditor editor = WinRegistryEditorFactory.getRegistryEditor().orElse(null);
        if (editor == null) {
            // No editor means no registry lookup and no logging.
            return Collections.emptyList();
        }
        // A value that is not a valid URL throws MalformedURLException, an IOException, so it is
        // logged and an empty list is returned.
        String value = editor.getKeyVal(SCRIPT_ROOT, SCRIPT_PATH, SCRIPT_KEY);
        try {
            if (value != null) {
                URL config = new URL(value);
                return pacEvaluator.findProxyFor(url, config);
            } else {
                logger.debug("No IE Proxy Auto Configration Script found in the registry."); //$NON-NLS-1$
            }
        } catch (IOException e) {
            logger.error(WinNetworkErrorCodes.EC_C2_F12, "Failed to resolve IE script proxy: " + value, e); //$NON-NLS-1$
        }
        return Collections.emptyList();
    }
}
