/*
 * Proxy resolver that looks for a PAC file under the user's Application Data\Juniper Networks
 * folder, reads it and evaluates it for each requested URL. It extends FileTraversal: getPacUrl
 * walks the folder tree, and the overridden onFile callback stores a file URL in aPACURL whenever
 * a file name ends in .pac. The URL that getPacUrl returns is therefore whichever such file was
 * visited last. loadConfiguration, which drives this walk, and resolveProxy are synchronized on
 * the resolver.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.pac.PacScriptEvaluator;
import com.velnenor.swup.network.proxy.pac.UrlResourceReader;
import com.velnenor.swup.network.proxy.win32.internal.WinNetworkErrorCodes;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Retrieves the Juniper proxy pac file from Application Data\Juniper Networks
 */

class JuniperProxyResolver extends FileTraversal implements ProxyResolver {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final int PRIORITY = 0;
    private URL aPACURL;
    private final PacScriptEvaluator aPacEvaluator;
    private String aPacScript;

    private String aPacScriptDescription;

    JuniperProxyResolver(PacScriptEvaluator aPacEvaluator) {
        this.aPacEvaluator = aPacEvaluator;
    }

    @Override
    public String getName() {
        return "Juniper Proxy Resolver";
    }

    @Override
    public synchronized List<Proxy> resolveProxy(URL address) {
        List<Proxy> proxies = Collections.emptyList();
        if (isConfigured()) {
            proxies = aPacEvaluator.findProxyFor(address, aPacScript);
        } else {
            aLogger.error("JuniperProxyResolver.resolveProxy called before configuration loaded");
        }
        return proxies;
    }

    private URL getPacUrl() {
        final String sep = File.separator;
        // The path is built from user.home with the platform separator. If the folder does not
        // exist, no traversal happens and the current aPACURL is returned.
        String homeFolder = System.getProperty("user.home");
        File folder = new File(homeFolder + sep + "Application Data" + sep + "Juniper Networks");
        if (folder.exists()) {
            try {
                traverse(folder);
            } catch (IOException e) {
                aLogger.error(WinNetworkErrorCodes.EC_C2_F16,
                        "Failed to resolve Juniper proxy when attempting to traverse directories: "
                                + folder + " " + e.getMessage(), e);
                return null;
            }
        }
        return aPACURL;
    }

    @Override
    public void onFile(File file) {
        // Each match overwrites aPACURL, so with several .pac files the last one in listFiles
        // order is kept, and File does not specify that order.
        if (file.getName().endsWith(".pac")) {
            try {
                aPACURL = file.toURL();
            } catch (MalformedURLException e) {
                // A .pac file visited later in the walk can still set the field again.
                aPACURL = null;
            }
        }
    }

    @Override
    public synchronized void loadConfiguration() {
        // Reset so that a missing file or a failed read leaves the resolver unconfigured.
        aPacScript = null;
        URL url = getPacUrl();
        if (url != null) {
            aLogger.debug("Loading PAC script: " + url);
            try {
                String script = UrlResourceReader.readAsString(url);
                aPacScriptDescription = url.toString();
                aPacScript = script;
                aPacEvaluator.clearCache();
            } catch (IOException e) {
                aLogger.error("Failed to resolve PAC script", e);
            }
        } else {
            aLogger.info("Failed to find Juniper proxy PAC URL.");
        }
    }

    @Override
    public boolean isConfigured() {
        return (aPacScript != null) ? true : false;
    }

    @Override
    public String getConfigurationDescription() {
        return aPacScriptDescription;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }
}
