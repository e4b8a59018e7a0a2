/*
 * Resolves proxies for a destination URL by downloading a PAC script, running its FindProxyForURL
 * function in a fresh script engine and turning the returned string into java.net.Proxy objects.
 * The URL-based method reads the script and hands the text to the string-based method. That method
 * evaluates the script and passes the result to the parser, which splits it into entries and
 * builds one Proxy per kept entry. Every failure along the way is logged and yields an empty list
 * rather than an exception.
 */
package com.velnenor.cs.network.proxy.pac;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.network.internal.NetworkErrorCodes;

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
 * The basic PAC script evaluator
 */
public class BasicPacScriptEvaluator implements PacScriptEvaluator {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    static final String PROXY = "PROXY";
    static final String SOCKS = "SOCKS";
    static final String DIRECT = "DIRECT";

    /** Default port to use if not specified in input */
    static final int DEFAULT_PORT = 80;

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Proxy> findProxyFor(URL aHostUrl, URL aPacUrl) {
        List<Proxy> pascProxies = Collections.emptyList();
        try {
            aLogger.debug("Loading PAC script: " + aPacUrl);
            String script = UrlResourceReader.readAsString(aPacUrl);
            pascProxies = findProxyFor(aHostUrl, script);
        } catch (UnknownHostException e) {
            aLogger.info("Failed to read PAC script, unknown host: " + aPacUrl);
        } catch (IOException e) {
            aLogger.error(NetworkErrorCodes.EC_C2_001,
                    "Failed to read PAC script: " + e.getMessage() + " from: " + aPacUrl,
                    e);
        }
        return pascProxies;
    }

    List<Proxy> findProxyFor(URL aHostUrl, String aPacScript) {
        List<Proxy> proxies;

        try {
            // A new engine is built for every call, so globals defined by one PAC script do not
            // carry over into the next evaluation.
            ScriptEngine scriptEngine = PacScriptEngineFactory.createEngine();

            scriptEngine.eval(aPacScript);
            Object res = ((Invocable) scriptEngine).invokeFunction(
                    "FindProxyForURL",
                    aHostUrl.toString(),
                    aHostUrl.getHost());

            // A null result becomes the text "null", which has only four characters, so the parser
            // drops it and the list comes back empty.
            String resultString = String.valueOf(res);
            proxies = parseFindProxyResult(resultString);

        } catch (Exception e) {
            aLogger.error(NetworkErrorCodes.EC_C2_002,
                    "Failed to evaluate PAC script: " + e.getMessage(),
                    e);
            proxies = Collections.emptyList();
        }

        return proxies;
    }

    static List<Proxy> parseFindProxyResult(String aResult) {
        List<Proxy> proxies = new ArrayList<Proxy>();
        String[] proxyStrings = aResult.split("[;]");

        for (String proxyString : proxyStrings) {
            proxyString = proxyString.trim();
            // Entries of five characters or fewer are dropped, which removes the blanks left by
            // trailing semicolons; "DIRECT" has six characters and is kept.
            if (proxyString.length() > PROXY.length()) {
                proxies.add(createProxyFromString(proxyString));
            }
        }
        return proxies;
    }

    static Proxy createProxyFromString(String aProxyString) {
        Proxy proxy;

        if (aProxyString.toUpperCase().startsWith(DIRECT)) {
            proxy = Proxy.NO_PROXY;
        } else {
            Proxy.Type type = aProxyString.toUpperCase().startsWith(SOCKS) ?
                    Proxy.Type.SOCKS
                    : Proxy.Type.HTTP;

            // Skip the keyword and the following separator
            String addressAndPort = aProxyString.substring(PROXY.length() + 1);
            // For example "PROXY px:8080" leaves "px:8080", which gives host "px" and port 8080,
            // while "PROXY px" keeps port 80.
            Integer port = DEFAULT_PORT;

            int idx = addressAndPort.indexOf(':');
            if (idx != -1) {
                port = Integer.parseInt(addressAndPort.substring(idx + 1).trim());
                addressAndPort = addressAndPort.substring(0, idx);
            }

            // createUnresolved performs no DNS lookup when the address is built.
            InetSocketAddress saddr = InetSocketAddress
                    .createUnresolved(addressAndPort.trim(), port);

            proxy = new Proxy(type, saddr);
        }

        return proxy;
    }
}
