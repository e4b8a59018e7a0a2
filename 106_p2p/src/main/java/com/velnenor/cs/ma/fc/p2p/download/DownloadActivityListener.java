package com.velnenor.cs.ma.fc.p2p.download;

/**
 * Listener that will be notified of things happening during
 * the download process. See {@link PeerFileDownloader}.
 */
public interface DownloadActivityListener
{
    /**
     * This method will be called right before downloading
     * of file contents begin, which is the part that starts
     * following asking any P2P peers for the file.
     */
    void startedDownloadingFile();

    /**
     * This method will be called when downloading has stopped.
     *
     * @param pTransferredBytes The number of transferred bytes.
     */
    void finishedDownloadingFile(long pTransferredBytes);
}
