package com.velnenor.cs.ess;

import java.io.IOException;

/**
 * Provides an object authenticated against a given endpoint.
 */
public interface ESSFacadeProvider {

    /**
     * Provides a server object.
     *
     * @param configuration Parameters connecting to the ESS server.
     * @return Server object.
     *
     * @throws AuthenticationException Authentication failed.
     * @throws IOException The network is down or the URI is malformed.
     */
    public ESSFacade provideServer(EssServerConfiguration configuration) throws AuthenticationException, IOException;

}
