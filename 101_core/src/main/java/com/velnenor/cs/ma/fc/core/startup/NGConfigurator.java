package com.velnenor.cs.ma.fc.core.startup;

import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma.fc.core.network.NetworkTestURL;

public interface NGConfigurator {

    /**
     * NG can set what resources it wants in order to enable NetStorage as 
     * the storage mechanism in the Core.
     * @param aResourcePaths The resource paths, for example images/logo.jpg
     */
    void configureNetStorageResources(String... aResourcePaths);

    /**
     * Gets the network test URL configured for this application. 
     * @return The test URL.
     * @throws EmmaRuntimeException if the network test URL cannot be provided.
     */
    NetworkTestURL getNetworkTestURL() throws EmmaRuntimeException;

}
