package com.velnenor.cs.ma.client.api;

import com.velnenor.cs.ma.client.api.fxtool.FxToolSession;

import java.io.IOException;

/**
 * Service that gives access to FxTool sessions of the connected devices.
 */
public interface FxToolService {

    /**
     * Starts a session with the device that has the given unique device id.
     *
     * @param pUniqueDeviceId the unique id of the device
     * @return the started session
     * @throws IOException if the session could not be started
     */
    FxToolSession startSession(String pUniqueDeviceId) throws IOException;
}
