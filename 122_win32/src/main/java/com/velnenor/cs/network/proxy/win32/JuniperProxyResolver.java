package com.velnenor.cs.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.proxy.ProxyResolver;
import com.velnenor.cs.network.proxy.pac.PacScriptEvaluator;
import com.velnenor.cs.network.proxy.win32.internal.WinNetworkErrorCodes;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * The Juniper VPN resolver looks for a specific folder in which to find the proxy configuration.
 */
class JuniperProxyResolver extends FileTraversal implements ProxyResolver {

    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private final PacScriptEvaluator pacEvaluator;
    /**
     * Set by onFile during traversal and never reset between calls, so a URL found earlier is
     * still returned when later searches find nothing.
     */
    private URL pacUrl;

    /**
     * Create the resolver and pass in a PacScriptEvaluator to use.
     *
     * @param pacEval the PacScriptEvaluator to use to read the PAC script
     */
    JuniperProxyResolver(PacScriptEvaluator pacEval) {
        pacEvaluator = pacEval;
    }

    @Override
    public String getName() {
        return "Juniper Proxy Resolver"; //$NON-NLS-1$
    }

    @Override
    public List<Proxy> resolveProxy(URL url) {
        List<Proxy> proxies = Collections.emptyList();
        URL pacScriptUrl = getPacUrl();
        if (pacScriptUrl != null) {
            proxies = pacEvaluator.findProxyFor(url, pacScriptUrl);
        } else {
            logger.info("Failed to find Juniper proxy PAC URL."); //$NON-NLS-1$
        }
        return proxies;
    }

    private URL getPacUrl() {
        String fileSeparator = File.separator;
        String userHome = System.getProperty("user.home"); //$NON-NLS-1$
        // The path is user.home, then "Application Data", then "Juniper Networks", joined with the
        // platform separator.
        String path = new StringBuilder().append(userHome).append(fileSeparator).append("Application Data") //$NON-NLS-1$
                .append(fileSeparator).append("Juniper Networks").toString(); //$NON-NLS-1$

        File config = new File(path);
        // When the folder is missing, traversal is skipped and pacUrl is returned as it stands.
        if (config.exists()) {
            try {
                traverse(config);
            } catch (IOException e) {
                logger.error(WinNetworkErrorCodes.EC_C2_F16,
                        "Failed to resolve Juniper proxy when attempting to traverse directories: " + config + " " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
        }
        return pacUrl;
    }

    @Override
    /**
     * If the file is a pac file then we take the filename as the URL
     */
    public void onFile(File file) {
        // if wpad.dat files are included here this method does not work
        if (file.getName().endsWith(".pac")) { //$NON-NLS-1$
            // Every matching file overwrites pacUrl, so the last one in listFiles order wins. The
            // suffix test is case-sensitive.
            try {
                pacUrl = file.toURL();
            } catch (MalformedURLException e) {
                // A failed conversion also discards any URL found earlier in the traversal.
                pacUrl = null;
            }
        }
    }
}
