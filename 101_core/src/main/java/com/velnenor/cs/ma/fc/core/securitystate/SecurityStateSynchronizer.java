package com.velnenor.cs.ma.fc.core.securitystate;

import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * Keeps the local security state data in step with the backend.
 */
public interface SecurityStateSynchronizer {
    /**
     * Synchronize the security state data.
     *
     * @throws EmmaException
     */
    void synchronize() throws EmmaException;
}
