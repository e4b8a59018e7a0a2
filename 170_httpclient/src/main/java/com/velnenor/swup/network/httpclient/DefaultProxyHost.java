/*
 * Holds a proxy host name, port and scheme as an immutable value. equals and hashCode compare all
 * three fields null-safely, so two instances with the same values are interchangeable as map or
 * set keys.
 */
package com.velnenor.swup.network.httpclient;

import com.velnenor.swup.network.httpclient.api.ProxyHost;

/**
 * Default implementation of {@link ProxyHost}.
 *
 */
public class DefaultProxyHost implements ProxyHost {

    /**
     * Any of the three fields may be null; hashCode and equals treat a null as equal only to
     * another null.
     */
    private final String aHostName;
    private final Integer aPort;
    private final String aScheme;

    /**
     * Creates a new host.
     *
     * @param hostname the host name (IP or DNS name).
     * @param port the proxy port.
     * @param scheme the scheme used in the authentication procedure with the host.
     */
    public DefaultProxyHost(final String hostname, final Integer port,
            final String scheme) {
        super();
        this.aHostName = hostname;
        this.aPort = port;
        this.aScheme = scheme;
    }

    @Override
    public String getHostName() {
        return this.aHostName;
    }

    @Override
    public String getScheme() {
        return this.aScheme;
    }

    @Override
    public Integer getPort() {
        return this.aPort;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-based combination. For example, with all three fields null the result is 31
        // × (31 × (31 × 1 + 0) + 0) + 0 = 29791.
        result = prime * result + ((this.aHostName == null) ? 0 : this.aHostName.hashCode());
        result = prime * result + ((this.aPort == null) ? 0 : this.aPort.hashCode());
        result = prime * result + ((this.aScheme == null) ? 0 : this.aScheme.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // getClass is compared instead of using instanceof, so a subclass instance is never equal
        // to a DefaultProxyHost, which keeps equals symmetric.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        DefaultProxyHost other = (DefaultProxyHost) obj;
        if (this.aHostName == null) {
            if (other.aHostName != null) {
                return false;
            }
        } else if (!this.aHostName.equals(other.aHostName)) {
            return false;
        }
        if (this.aPort == null) {
            if (other.aPort != null) {
                return false;
            }
        } else if (!this.aPort.equals(other.aPort)) {
            return false;
        }
        if (this.aScheme == null) {
            if (other.aScheme != null) {
                return false;
            }
        } else if (!this.aScheme.equals(other.aScheme)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Lists the scheme before the port, unlike the constructor's parameter order.
        return "DefaultProxyHost [aHostName=" + this.aHostName + ", aScheme=" + this.aScheme
                + ", aPort=" + this.aPort + "]";
    }

}
