package com.velnenor.swup.network.proxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * @see ProxyService
 */
public interface ProxyResolver extends Comparable<ProxyResolver> {

    /**
     * Returns the name of the resolver.
     */
    String getName();

    /**
     * Returns a list of Proxy's if found
     *
     * @param aUrl
     * @return Returns list of Proxy's if found
     */
    List<Proxy> resolveProxy(URL aUrl);

    /**
     * Checks availability of the OS proxy setting and tries to load the
     * configuration.
     */
    void loadConfiguration();

    /**
     * Checks the configuration of the OS proxy.
     *
     * @return true if a configuration was found.
     */
    boolean isConfigured();

    /**
     * Get OS proxy configuration.
     *
     * @return a string containing the loaded configuration of the operating
     * system proxy configuration. The result depends on the used operating
     * system. Mac will output a string with key-value pairs. Windows and Linux
     * (Gnome) will list set values in a string array.
     */
    String getConfigurationDescription();

    /**
     * Get the proxy resolvers priority.
     *
     * @return the priority of this resolver.
     */
    int getPriority();

    /**
     * Orders resolvers by descending priority: {@code 1} if this resolver has lower
     * priority than {@code instance}, {@code -1} if it has higher priority and
     * {@code 0} if both have equal priority.
     */
    @Override
    default int compareTo(ProxyResolver instance) {
        // Descending order means that sorting a list of resolvers puts the highest priority first.
        // For example, for priorities 5 and 2, the resolver with 5 gets -1 and sorts ahead of the
        // one with 2.
        if (this.getPriority() < instance.getPriority()) {
            return 1;
        }
        else if (this.getPriority() > instance.getPriority()) {
            return -1;
        }

        // Equal priorities compare as 0, so a stable sort keeps such resolvers in their insertion
        // order.
        return 0;
    }
}
