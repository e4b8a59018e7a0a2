package com.velnenor.cs.s1sl.api;

/**
 * Public interface for the S1SL Engine.
 * <p>
 *  The S1SLEngine implements the following functionality:
 *  <ul>
 *  <li>Check if the phone is SIMLocked or not.</li>
 *  <li>Check if the phone has been activated by the provisioning system.</li>
 *  <li>Check if the phone's S1SL data is intact.</li>
 *  </ul>
 *  
 */
public interface S1SLServiceInterface {

    /**
     * Checks if the phone has been activated.
     * 
     * @param pSLCDownload
     *            downloaded S1SL profile in DER format.
     * @return true if activated, false otherwise.
     * @throws S1SLFormatException
     *             Data not valid.
     */
    public abstract boolean isActivated(final byte[] pSLCDownload) throws S1SLFormatException;

    /**
     * Checks if the phone's S1SL data is intact.<br/>
     * 
     * @param pSLCDownload
     *            downloaded S1SL profile in DER format.
     * @return true if the data is intact, false otherwise.
     * @throws S1SLFormatException
     *             Data not valid.
     */
    public abstract boolean isFactoryFresh(final byte[] pSLCDownload) throws S1SLFormatException;

    /**
     * Checks if the phone is SIMLocked with the specified S1SL data.
     * 
     * @param pSLCDownload
     *            downloaded S1SL profile in DER format.
     * @return true if SIMLocked, false otherwise.
     * @throws S1SLFormatException
     *             Data not valid.
     */
    public abstract boolean isSIMLocked(final byte[] pSLCDownload) throws S1SLFormatException;
}
