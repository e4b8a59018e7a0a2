package com.velnenor.cs.s1sl.api;

/**
 * The NL native interface.
 * 
 */
public interface NativeLayerInterface {

    /**
     * Checks if SIM-lock supported configuration has been activated by the provisioning system.
     * 
     * @param pSLCDownload
     *            pointer to S1SL data
     * @param pSLCDownloadLen
     *            length of S1SL downloaded data
     * @return true if SIM-lock supported configuration has been activated, false if not
     * @throws S1SLFormatException
     *             Error in S1SL data
     */
    public abstract boolean isActivated(final byte[] pSLCDownload, final int pSLCDownloadLen)
            throws S1SLFormatException;

    /**
     * Checks if SIM-lock data is intact.
     * 
     * @param pSLCDownload
     *            pointer to S1SL data
     * @param pSLCDownloadLen
     *            length of S1SL downloaded data
     * @return true if SIM-lock configuration is intact, false if not
     * @throws S1SLFormatException
     *             Error in S1SL data
     */
    public abstract boolean isSIMLockIntact(final byte[] pSLCDownload, final int pSLCDownloadLen)
            throws S1SLFormatException;

    /**
     * Checks if the phone is SIM-locked according to the S1SL data.
     * 
     * @param pSLCDownload
     *            pointer to S1SL data
     * @param pSLCDownloadLen
     *            length of S1SL downloaded data
     * @return true if SIM-locked, false if not
     * @throws S1SLFormatException
     *             Error in S1SL data
     */
    public abstract boolean isSIMLocked(final byte[] pSLCDownload, final int pSLCDownloadLen)
            throws S1SLFormatException;

}
