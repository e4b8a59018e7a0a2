package com.velnenor.cs.network.server;

/**
 * Status listener 
 * 
 */
public interface ServerConnectionStatusListener {

    /**
     * Method for changed server connections 
     * @param aEvent which server connected and how
     */
    public void onlineStatusChanged(ServerConnectionStatusEvent aEvent);
}
