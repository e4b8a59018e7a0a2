package com.velnenor.cs.network.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * MAProxySelector is an proxy selecting class which makes sure to initially pick
 * a certain proxy for the 'http' or 'https' protocols.
 *
 * For other protocols the default proxy selector is used.
 *
 */
class MAProxySelector extends ProxySelector
{
    private final LinkedList<Proxy> aHttpProxies = new LinkedList<Proxy>();
    private final LinkedList<Proxy> aSSLProxies = new LinkedList<Proxy>();

    /** Selector which will be used for protocols different than http/https */
    private final ProxySelector aDefaultSelector;

    private final HttpNonProxyHostHandler aHttpNonProxyHostHandler
                = new HttpNonProxyHostHandler();

    private static final String PROTOCOL_HTTP = "http";
    private static final String PROTOCOL_HTTPS = "https";

    /**
     * Constructor
     *
     * @param proxies           List of already created Proxies. May not be null or empty.
     * @param defaultSelector   ProxySelector to be used if the protocol is not http or https
     */
    public MAProxySelector(List<Proxy> proxies, ProxySelector defaultSelector)
    {
        if (proxies == null || proxies.isEmpty())
            throw new IllegalArgumentException("list must contain at least one proxy");

        // http/https proxies doesn't need to stay equal!
        aHttpProxies.addAll(proxies);
        // Both lists start from the same proxies but rotate independently on connection failures.
        aSSLProxies.addAll(proxies);
        aDefaultSelector = defaultSelector;
    }

    MAProxySelector(List<Proxy> httpProxies, List<Proxy> sslProxies, ProxySelector defaultSelector)
    {
        // Unlike the public constructor, null lists are not checked here and fail on isEmpty with
        // NullPointerException.
        if (httpProxies.isEmpty() || sslProxies.isEmpty())
        {
            throw new IllegalArgumentException("lists must contain at least one proxy");
        }

        setHttpProxies(httpProxies);
        setSSLProxies(sslProxies);
        aDefaultSelector = defaultSelector;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
    {
        String protocol = uri.getScheme();

        // Failures for schemes other than http and https are not passed on to the default
        // selector.
        if (PROTOCOL_HTTP.equalsIgnoreCase(protocol))
            handleFailedHTTP(sa);
        else if (PROTOCOL_HTTPS.equalsIgnoreCase(protocol))
            handleFailedHTTPS(sa);
    }

    /**
     * Moves the failed head proxy to the end so the next select offers the following proxy first;
     * the SocketAddress is not checked against the head. Example: [A, B, C] becomes [B, C, A].
     */
    private void handleFailedHTTPS(SocketAddress sa)
    {
        // Rotate list if more than 1 proxy
        if (aSSLProxies.size() > 1)
            aSSLProxies.addLast(aSSLProxies.pop());
    }

    private void handleFailedHTTP(SocketAddress sa)
    {
        // Rotate list if more than 1 proxy
        if (aHttpProxies.size() > 1)
            aHttpProxies.addLast(aHttpProxies.pop());
    }

    @Override
    public List<Proxy> select(URI uri)
    {
        if (uri == null)
            throw new IllegalArgumentException("URI cannot be null");

        List<Proxy> proxies = new ArrayList<Proxy>();
        String host = uri.getHost();

        // A URI without a host makes getHost return null and this throws NullPointerException.
        if (host.equals("localhost") || host.equals("127.0.0.1"))
        {
            // Always use NO_PROXY when trying local access!
            proxies.add(Proxy.NO_PROXY);
            return proxies;
        }
        else
        {
            String protocol = uri.getScheme();
            if (PROTOCOL_HTTP.equalsIgnoreCase(protocol))
            {
                // If this is a HTTP uri and it should skip the proxy choose direct connection!
                if (aHttpNonProxyHostHandler.skipProxy(uri))
                {
                    proxies.add(Proxy.NO_PROXY);
                    return proxies;
                }

                // Copies the current order, so later rotation does not change lists already
                // returned.
                proxies.addAll(aHttpProxies);
            }
            else if (PROTOCOL_HTTPS.equalsIgnoreCase(protocol))
            {
                // HTTPS ignores http.nonProxyHosts and always gets the SSL proxies.
                proxies.addAll(aSSLProxies);
            }
            else
            {
                // Otherwise just add the default proxy selector
                proxies.addAll(aDefaultSelector.select(uri));
            }
        }

        // add all remaining proxies from default Selector!
        List<Proxy> remainingProxies = aDefaultSelector.select(uri);

        // remove all proxies already added above
        remainingProxies.removeAll(proxies);

        // If any remaining proxies are left, add them at the end of the list!
        if (remainingProxies.size() > 0)
            proxies.addAll(remainingProxies);

        return proxies;
    }

    void setHttpProxies(List<Proxy> proxies)
    {
        // Replaces contents in place so the final fields and lists returned by the getters stay
        // the same objects.
        aHttpProxies.clear();
        aHttpProxies.addAll(proxies);
    }

    void setSSLProxies(List<Proxy> proxies)
    {
        aSSLProxies.clear();
        aSSLProxies.addAll(proxies);
    }

    List<Proxy> getHttpProxies()
    {
        // Returns the live list, so a caller's changes affect selection and rotation.
        return aHttpProxies;
    }

    List<Proxy> getSSLProxies()
    {
        return aSSLProxies;
    }

    /**
     * Proxy Handler that helps to specify if a HTTP host can
     * be connected to directly without using a proxy.
     */
    final static class HttpNonProxyHostHandler
    {
        private Pattern aNonProxyHostPattern = null;

        void setPatten(Pattern pattern)
        {
            aNonProxyHostPattern = pattern;
        }

        HttpNonProxyHostHandler()
        {
            this(true);
        }

        HttpNonProxyHostHandler(boolean readSystemProperty)
        {
            if (readSystemProperty)
            {
                // Read once at construction; later changes to the property are not seen.
                String string = System.getProperty("http.nonProxyHosts");
                if (string == null)
                    return;

                List<String> nonProxyHosts = parseNonProxyHosts(string);

                aNonProxyHostPattern = buildNonProxyHostPattern(nonProxyHosts);
            }
        }

        /**
         * Returns if the Uri should skip the proxy or not.
         *
         * @param uri   Uri to check
         * @return  true if should skip proxy else false
         */
        boolean skipProxy(URI uri)
        {
            // No pattern means every HTTP host goes through the proxies.
            if (aNonProxyHostPattern == null)
                return false;

            String host = uri.getHost();
            if (host == null)
                return false;

            Matcher matcher = aNonProxyHostPattern.matcher(host);
            // find rather than matches, so a pattern matches anywhere in the host. Example:
            // "*.corp.example" becomes "(?:\.corp\.example)", which also matches
            // "x.corp.example.net".
            return matcher.find();
        }

        /*
         * Build Pattern from a nonProxyHost list...  very generic
         * match regular expression will work..
         *
         * Example hosts: "*.corp.example|*.lab.example"
         */
        Pattern buildNonProxyHostPattern(List<String> hosts)
        {
            String patternString = "";
            for (String host : hosts)
            {
                if (patternString.length() != 0)
                {
                    patternString += "|";
                }

                patternString += "(?:" + host + ")";
            }

            // Escape all dots to comply with Pattern
            patternString = patternString.replaceAll("\\.", "\\\\.");

            // Wildcards are dropped; find() then matches the rest anywhere in the host
            patternString = patternString.replaceAll("\\*", "");

            // An empty host list gives no pattern, so every HTTP host goes through the proxies.
            if (hosts.isEmpty())
                return null;

            Pattern pattern = null;
            try
            {
                pattern = Pattern.compile(patternString);
            }
            catch (PatternSyntaxException e)
            {
                // Ignore
            }
            return pattern;
        }

        /*
         * Split nonProxyHosts into a list.
         *
         * Clean the list from anything that can't be a hostname
         */
        List<String> parseNonProxyHosts(String nonProxyHosts)
        {
            List<String> cleanList = new ArrayList<String>(2);
            String[] hosts = nonProxyHosts.split("\\|");
            for (String host : hosts)
            {
                // Entries with characters other than word characters, hyphens, dots and asterisks
                // are dropped, which keeps regex metacharacters out of the built pattern.
                if (host.matches("[\\w\\d\\_\\-\\.\\*]+"))
                    cleanList.add(host);
            }
            return cleanList;

        }

    }
}
