package com.velnenor.cs.ess.server.api;

import java.io.IOException;

/**
 * Factory to provide an {@see ESSFacade} implementation.
 *
 */
public interface ESSFacadeProvider {

    /**
     * Create a facade with the specified host, port, username and password
     * used in subsequent calls using the provided facades.
     * <p>Throws an IOException if the server is not reachable
     *
     * @param serverConfig the {@link EmmaServerConfiguration} configuration
     * @return a facade to communicate with the ESS using the configured properties
     * @throws IOException if we couldn't establish connection to the server
     * @throws AuthenticationException if we couldn't authenticate the server
     */
    ESSFacade provideServer(EmmaServerConfiguration serverConfig) throws AuthenticationException, IOException;
}
