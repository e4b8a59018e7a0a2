/*
 * Proxy resolver that reads the current user's manual proxy settings from the registry and turns
 * the HTTP entry into a single HTTP proxy. loadConfiguration checks the ProxyEnable value and
 * stores the raw ProxyServer string. resolveProxy then extracts the HTTP part with getHttpProxy,
 * splits it with ProxyUtil.splitHostAndPort and builds one Proxy, giving the same answer for every
 * requested URL. Both methods are synchronized on the resolver, and resolveProxy returns an empty
 * list when nothing was loaded or the stored value cannot be parsed.
 */
package com.velnenor.swup.network.proxy.win32;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.registry.WinRegistryEditor;
import com.velnenor.cs.registry.WinRegistryEditorFactory;
import com.velnenor.cs.registry.WinRegistryKey;
import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.win32.internal.WinNetworkErrorCodes;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Retrieves the HTTP proxy config from the registry
 * 
 * reads:
 * 
 * <tt>HKCU\Software\Microsoft\Windows\CurrentVersion\Internet Settings\ProxyServer</tt>
 * 
 * The value is the setting set in Internet Explorer under <i>Connections -> LAN Settings -> Proxy
 * server</i>
 */
class IEProxyResolver implements ProxyResolver {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final WinRegistryKey PROXY_ROOT = WinRegistryKey.KEY_CURRENT_USER;
    private static final String PROXY_PATH = "Software\\Microsoft\\Windows\\CurrentVersion"
            + "\\Internet Settings";
    private static final String PROXY_KEY = "ProxyServer";
    private static final String PROXY_ENABLED_KEY = "ProxyEnable";
    private static final int PRIORITY = 3;
    private String aRegProxyString;

    @Override
    public String getName() {
        return "IE Proxy Resolver";
    }

    @Override
    public synchronized List<Proxy> resolveProxy(URL address) {
        List<Proxy> proxies = new ArrayList<>();
        if (!isConfigured()) {
            aLogger.error("IEProxyResolver.resolveProxy called before configuration loaded");
            return proxies;
        }
        String httpProxy = getHttpProxy(aRegProxyString);
        // A null or empty HTTP entry, for example a per-protocol string with no http= part, gives
        // an empty list and only an info log.
        if (httpProxy != null && !httpProxy.equals("")) {
            String[] hostAddressAndPort = ProxyUtil.splitHostAndPort(httpProxy);
            String host = hostAddressAndPort[0];
            String port = hostAddressAndPort[1];
            try {
                // The port from ProxyUtil is either digits or the default 80, so parseInt fails
                // only on overflow, for example 99999999999.
                int portNumber = Integer.parseInt(port);
                InetSocketAddress proxyAddress = new InetSocketAddress(host, portNumber);
                proxies.add(new Proxy(Proxy.Type.HTTP, proxyAddress));
            } catch (NumberFormatException e) {
                aLogger.error(WinNetworkErrorCodes.EC_C2_F10,
                        "Failed to scan IE settings for proxy config: " + httpProxy, e);
            } catch (IllegalArgumentException e) {
                aLogger.error(WinNetworkErrorCodes.EC_C2_F11,
                        "Failed to scan IE settings for proxy config: " + httpProxy, e);
            }
        } else {
            aLogger.info("Failed to scan IE settings for proxy config:" + httpProxy);
        }
        return proxies;
    }

    /**
     * Accepts either a plain host:port used for all protocols, which is returned unchanged, or a
     * semicolon-separated per-protocol list, from which only the http= entry is taken. For
     * example, http=a:8080;https=b:443 gives a:8080; http= with nothing after it gives null
     * because the group is optional; https=b:443 alone gives null because http= never matches.
     */
    String getHttpProxy(String regProxyString) {
        if (regProxyString == null) {
            return null;
        }
        if (regProxyString.indexOf("=") != -1) {
            Matcher matcher = Pattern.compile("http=([^;]+)?").matcher(regProxyString);
            if (matcher.find()) {
                return matcher.group(1);
            }
            return null;
        }
        return regProxyString;
    }

    @Override
    public synchronized void loadConfiguration() {
        // Reset first so that every early return below leaves the resolver unconfigured.
        aRegProxyString = null;

        Optional<WinRegistryEditor> regEditor = WinRegistryEditorFactory.getRegistryEditor();
        if (regEditor.isPresent()) {
            long proxyEnableVal = regEditor.get().getIntegerKeyVal(PROXY_ROOT, PROXY_PATH,
                    PROXY_ENABLED_KEY);
            // -1 is treated as a missing value and 0 as disabled; any other value goes on to read
            // ProxyServer.
            if (proxyEnableVal == -1) {
                aLogger.debug("Registry key 'ProxyEnable' not found");
                return;
            }
            if (proxyEnableVal == 0) {
                aLogger.debug("Registry key 'ProxyEnable' set to disabled");
                return;
            }
            String proxyStr = regEditor.get().getKeyVal(PROXY_ROOT, PROXY_PATH, PROXY_KEY);
            if (proxyStr == null) {
                aLogger.debug("No IE Proxy Configration found in the registry.");
            } else {
                aLogger.debug("Registry reports proxy config: " + proxyStr);
                aRegProxyString = proxyStr;
            }
        } else {
            aLogger.error("No registry editor available.");
            // This exception is unchecked, so it propagates to whoever called loadConfiguration
            // rather than being logged here.
            throw new MissingResourceException("Probably not on Windows", "WinRegistryEditor", "");
        }
    }

    @Override
    public boolean isConfigured() {
        return aRegProxyString != null ? true : false;
    }

    @Override
    public String getConfigurationDescription() {
        return aRegProxyString;
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

}
