package com.velnenor.cs.ma.fc.p2p.upload;

/**
 * Callback interface used by FileDataSenderThread when it has finished with the connection.
 */
interface FileDataSenderCallback {

    /**
     * Interface for receiving notifications when connection has been closed.
     */
    public void connectionClosed();
}
