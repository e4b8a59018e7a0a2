/*
 * Immutable proxy setting made only through Builder. build enforces that MANUAL carries a host and
 * a positive port, that the other types carry neither, and that refresh is used only with AUTO.
 * DIRECT, AUTO and AUTO_REFRESH are shared instances for the settings without host data, and
 * equals and hashCode compare all four fields.
 */
package com.velnenor.swup.network.proxy;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Objects;

/**
 * Configuration of proxy.
 */
public class ProxyConfig {

    /**
     * Direct.
     */
    public static final ProxyConfig DIRECT
        = new Builder(ProxyService.ProxyConfigType.CONFIG_DIRECT).build();

    /**
     * Automatic without refresh.
     */
    public static final ProxyConfig AUTO
        = new Builder(ProxyService.ProxyConfigType.CONFIG_AUTO)
            .refresh(false)
            .build();

    /**
     * Automatic with refresh.
     */
    public static final ProxyConfig AUTO_REFRESH
        = new Builder(ProxyService.ProxyConfigType.CONFIG_AUTO)
            .refresh(true)
            .build();

    /**
     * Copied once from the builder; the builder may be reused afterwards without affecting this
     * instance.
     */
    private final ProxyService.ProxyConfigType aProxyConfigType;
    private final String aHost;
    private final int aPort;
    private final boolean aRefresh;

    /**
     * Proxy configuration.
     *
     * @param pBuilder Configuration builder
     */
    ProxyConfig(Builder pBuilder) {
        aProxyConfigType = pBuilder.aProxyConfigType;
        aHost = pBuilder.aHost;
        aPort = pBuilder.aPort;
        aRefresh = pBuilder.aRefresh;
    }

    /**
     * Get type of configuration.
     *
     * @return {@link ProxyService.ProxyConfigType}
     */
    public ProxyService.ProxyConfigType getProxyConfigType() {
        return aProxyConfigType;
    }

    /**
     * Get host.
     *
     * @return {@link String}
     */
    public String getHost() {
        return aHost;
    }

    /**
     * Get port.
     *
     * @return int
     */
    public int getPort() {
        return aPort;
    }

    /**
     * If refresh on PAC url is required.
     *
     * @return boolean
     */
    public boolean isRefresh() {
        return aRefresh;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal configs hash alike.
        return Objects.hash(aProxyConfigType, aHost, aPort, aRefresh);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        // Exact class comparison, so an instance of a subclass never equals a plain ProxyConfig.
        if (getClass() != object.getClass()) {
            return false;
        }

        ProxyConfig other = (ProxyConfig)object;
        if (Objects.equals(aProxyConfigType, other.aProxyConfigType)
                && Objects.equals(aHost, other.aHost)
                && (aPort == other.aPort)
                && (aRefresh == other.aRefresh)) {
            return true;
        }

        return false;
    }

    /**
     * Builder for ProxyConfig.
     */
    public static class Builder {

        private final ProxyService.ProxyConfigType aProxyConfigType;
        private String aHost;
        /**
         * Defaults to 0, which lets non-MANUAL types pass build without calling port.
         */
        private int aPort;
        private boolean aRefresh;

        public Builder(ProxyService.ProxyConfigType pProxyConfigType) {
            aProxyConfigType = pProxyConfigType;
        }

        public Builder host(String pHost) {
            aHost = pHost;
            return this;
        }

        public Builder port(int pPort) {
            aPort = pPort;
            return this;
        }

        public Builder refresh(boolean pRefresh) {
            aRefresh = pRefresh;
            return this;
        }

        public ProxyConfig build() {
            // Example: MANUAL with a host but no port keeps aPort at 0 and throws
            // IllegalStateException; AUTO given a host also throws.
            if (ProxyService.ProxyConfigType.CONFIG_MANUAL == aProxyConfigType) {
                Preconditions.checkState(
                        !Strings.isNullOrEmpty(aHost) && aPort > 0);
            } else {
                Preconditions.checkState(
                        Strings.isNullOrEmpty(aHost) && aPort == 0);
            }

            // refresh(true) combined with DIRECT or MANUAL throws IllegalStateException.
            if (aRefresh) {
                Preconditions.checkState(
                        ProxyService.ProxyConfigType.CONFIG_AUTO == aProxyConfigType);
            }

            return new ProxyConfig(this);
        }
    }
}
