package com.velnenor.cs.ma.fc.p2p;

public interface P2PStatusListener {
    /**
     * OFF means disabled. The ON values come from whether the upload and download counts are zero.
     */
    enum P2PStatus {
        OFF,
        ON_NO_TRAFFIC,
        ON_UPLOADING,
        ON_DOWNLOADING,
        ON_BOTH_UP_AND_DOWNLOADING
    }

    /**
     * Callback for status change.
     * @param pCurrentStatus Updated status.
     */
    void p2pStatusChange(P2PStatus pCurrentStatus);
}
