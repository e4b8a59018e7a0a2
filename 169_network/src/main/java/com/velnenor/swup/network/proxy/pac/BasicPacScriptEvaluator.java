/*
 * Finds proxies for a URL by running a PAC script's FindProxyForURL function in a JavaScript
 * engine and turning its string result into java.net.Proxy objects. The script is given as text or
 * first fetched from a URL, and both paths end in the same evaluation. A fresh engine is built for
 * every call, so no script state carries over between calls. Failures yield an empty list instead
 * of an exception, and semicolon-separated entries are parsed in order.
 */
package com.velnenor.swup.network.proxy.pac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.swup.network.internal.NetworkErrorCodes;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;

/**
 * This is a simple PACScript evaluator that will call the <code>FindProxyForURL</code> function.
 *
 */
public class BasicPacScriptEvaluator implements PacScriptEvaluator {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Value for proxy connection.
     */
    final static String PROXY = "PROXY";

    /**
     * Value for socks connections.
     */
    final static String SOCKS = "SOCKS";

    /**
     * Value for direct connection.
     */
    final static String DIRECT = "DIRECT";

    /**
     * Default port. Value used if no port value is in the proxy definition.
     */
    final static int DEFAULT_PORT = 80;

    @Override
    public List<Proxy> findProxyFor(URL aUrl, URL aPacScriptUrl) {
        // Stays the immutable empty list when reading the script fails, so callers get no proxies
        // rather than null.
        List<Proxy> proxies = Collections.emptyList();

        try {
            aLogger.debug("Loading PAC script: " + aPacScriptUrl);
            String pacScript = UrlResourceReader.readAsString(aPacScriptUrl);
            proxies = findProxyFor(aUrl, pacScript);
        }
        catch (UnknownHostException ex) {
            // An unknown script host is logged only at info level, unlike other read failures.
            aLogger.info("Failed to read PAC script, unknown host: " + aPacScriptUrl);
            aLogger.trace(ex);
        }
        catch (IOException ex) {
            aLogger.error(NetworkErrorCodes.EC_C2_001, "Failed to read PAC script: " + ex.getMessage() + " from: "
                    + aPacScriptUrl, ex);
        }

        return proxies;
    }

    @Override
    public List<Proxy> findProxyFor(URL aUrl, String aScript) {

        ScriptEngine engine = null;

        try {
            engine = PacScriptEngineFactory.createEngine();
            engine.eval(aScript);

            Invocable inv = (Invocable) engine;
            String url = aUrl.toString();
            String host = aUrl.getHost();
            Object[] args = new Object[] {url, host};
            // The function gets the full URL and its host. String.valueOf turns a null result into
            // "null", which is too short to survive parsing, so it yields an empty list.
            String result = String.valueOf(inv.invokeFunction("FindProxyForURL", args));
            return parseFindProxyResult(result);
        }
        catch (Exception ex) {
            // Any failure from engine creation, script evaluation or the function call ends here.
            aLogger.error(NetworkErrorCodes.EC_C2_002, "Failed to evaluate PAC script: " + ex.getMessage(), ex);
            return Collections.emptyList();
        }
    }

    // Nothing is cached by this evaluator.
    @Override
    public void clearCache() {
    }

    static List<Proxy> parseFindProxyResult(String findProxyResult) {
        List<Proxy> proxies = new ArrayList<>();

        String[] proxyDefs = findProxyResult.split("[;]");
        for (String def : proxyDefs) {

            String proxyDef = def.trim();
            // Entries of five characters or fewer are dropped, which also removes the empty piece
            // left by a trailing semicolon.
            if (proxyDef.length() > PROXY.length()) {
                Proxy proxy = createProxyFromString(proxyDef);
                proxies.add(proxy);
            }
        }

        return proxies;
    }

    static Proxy createProxyFromString(String proxyDef) {
        if (proxyDef.toUpperCase().startsWith(DIRECT)) {
            return Proxy.NO_PROXY;
        }

        Proxy.Type type = Proxy.Type.HTTP;
        if (proxyDef.toUpperCase().startsWith(SOCKS)) {
            type = Proxy.Type.SOCKS;
        }

        // Drops the first six characters, the keyword plus one space of "PROXY " or "SOCKS ". For
        // "PROXY gw:3128" this leaves "gw:3128", giving host gw and port 3128; without a colon the
        // port stays 80.
        String hostAndPort = proxyDef.substring(PROXY.length() + 1);
        Integer port = DEFAULT_PORT;
        int portIndex = hostAndPort.indexOf(':');
        if (portIndex != -1) {
            port = Integer.parseInt(hostAndPort.substring(portIndex + 1).trim());
            hostAndPort = hostAndPort.substring(0, portIndex);
        }

        // The address is left unresolved, so parsing does no DNS lookup.
        InetSocketAddress addr = InetSocketAddress.createUnresolved(hostAndPort.trim(), port);

        return new Proxy(type, addr);
    }
}
