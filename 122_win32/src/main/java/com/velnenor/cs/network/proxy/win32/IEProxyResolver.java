/*
 * Builds the HTTP proxy list from the current user's Internet Settings registry values.
 * resolveProxy ignores the requested URL and returns either an empty list or one HTTP proxy. It
 * first checks ProxyEnable, then reads ProxyServer, uses getHttpProxy to pick the HTTP entry, and
 * splits that entry into host and port with ProxyUtil. A missing value or one that cannot be
 * parsed gives an empty list, never an exception.
 */
package com.velnenor.cs.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.proxy.ProxyResolver;
import com.velnenor.cs.network.proxy.win32.internal.WinNetworkErrorCodes;
import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.cs.registry.WinRegistryKey;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves proxy configuration from the registry as set in the Internet
 * Explorer configuration dialog.
 *
 *
 */
class IEProxyResolver implements ProxyResolver {

    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final WinRegistryKey PROXY_ROOT = WinRegistryKey.KEY_CURRENT_USER;
    private static final String PROXY_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings"; //$NON-NLS-1$
    private static final String PROXY_KEY = "ProxyServer"; //$NON-NLS-1$
    private static final String PROXY_ENABLED_KEY = "ProxyEnable"; //$NON-NLS-1$

    @Override
    public String getName() {
        return "IE Proxy Resolver"; //$NON-NLS-1$
    }

    @Override
    public List<Proxy> resolveProxy(URL url) {
        List<Proxy> list = new ArrayList<Proxy>();

        // The factory gives no editor off Windows; then no IE proxy is configured.
        WinRegistryEditor editor = WinRegistryEditorFactory.getRegistryEditor().orElse(null);
        if (editor == null) {
            return list;
        }
        // A value of -1 is taken to mean the value is absent; any value other than -1 or 0 counts
        // as enabled.
        long enabled = editor.getIntegerKeyVal(PROXY_ROOT, PROXY_PATH, PROXY_ENABLED_KEY);

        if (enabled == -1) {
            logger.debug("Registry key 'ProxyEnable' not found"); //$NON-NLS-1$
            return list;
        } else if (enabled == 0) {
            // disabled proxy
            return list;
        }

        String proxyName = editor.getKeyVal(PROXY_ROOT, PROXY_PATH, PROXY_KEY);
        proxyName = getHttpProxy(proxyName);
        // A value such as "http=" reaches here as null, because the regex group is optional and
        // matches nothing.
        if (proxyName == null || proxyName.equals("")) { //$NON-NLS-1$
            logger.info("Failed to scan IE settings for proxy config:" + proxyName); //$NON-NLS-1$
            return list;
        }

        // Add a proxy entry
        String[] hostAndPort = ProxyUtil.splitHostAndPort(proxyName);
        String hostname = hostAndPort[0];
        String port = hostAndPort[1];
        try {
            // splitHostAndPort returns only digits or the default "80", so this fails only on
            // overflow, for example "99999999999".
            int portNumber = Integer.parseInt(port);
            InetSocketAddress addr = new InetSocketAddress(hostname, portNumber);
            Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
            list.add(proxy);
        } catch (NumberFormatException e) {
            logger.error(WinNetworkErrorCodes.EC_C2_F10, "Failed to scan IE settings for proxy config: " + proxyName, e); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            logger.error(WinNetworkErrorCodes.EC_C2_F11, "Failed to scan IE settings for proxy config: " + proxyName, e); //$NON-NLS-1$
        }

        return list;
    }

    /*
     * Find the "http=" option in the provided string.
     */
    String getHttpProxy(String proxy) {
        if (proxy == null) {
            return null;
        }
        // A value without "=" is one proxy for all protocols, so it is returned as is. For
        // example, "proxy:8080" gives "proxy:8080".
        if (proxy.indexOf("=") != -1) { // $NON-NLS-1$
            // "http=" must be directly followed by "=", so "https=a:443;http=b:80" yields "b:80".
            // A list without an http entry returns null.
            Pattern normPattern = Pattern.compile("http=([^;]+)?"); // $NON-NLS-1$
            Matcher normMatcher = normPattern.matcher(proxy);
            if (normMatcher.find()) {
                return normMatcher.group(1);
            }
        } else {
            return proxy;
        }
        return null;
    }
}
