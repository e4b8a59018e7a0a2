package com.velnenor.cs.s1sl.impl;

import com.velnenor.cs.s1sl.api.NativeLayerInterface;
import com.velnenor.cs.s1sl.api.S1SLFormatException;
import com.velnenor.cs.s1sl.api.S1SLServiceInterface;

/**
 * Implementation of the S1SLEngine.
 * 
 */
public class S1SLServiceImpl implements S1SLServiceInterface {

    /**
     * The NL object used by this service.
     */
    private NativeLayerInterface aNativeLayer;

    /**
     * Creates a new S1SLEngine using the provided interface.
     * 
     * @param pS1SL
     *            the native layer to use
     */

    public S1SLServiceImpl(NativeLayerInterface pS1SL) {
        // A null layer falls back to the JNI-backed implementation, which needs the native library
        // already loaded.
        if (pS1SL == null) {
            aNativeLayer = new NativeLayerImpl();
        } else {
            aNativeLayer = pS1SL;
        }

    }

    @Override
    public boolean isActivated(final byte[] pSLCDownload) throws S1SLFormatException {
        // The check must run before the call, since reading length on a null array would throw
        // NullPointerException.
        checkSIMLockData(pSLCDownload);
        return aNativeLayer.isActivated(pSLCDownload, pSLCDownload.length);
    }

    @Override
    public boolean isFactoryFresh(final byte[] pSLCDownload) throws S1SLFormatException {
        checkSIMLockData(pSLCDownload);
        // Factory freshness is answered by the intactness check of the native layer.
        return aNativeLayer.isSIMLockIntact(pSLCDownload, pSLCDownload.length);
    }

    @Override
    public boolean isSIMLocked(final byte[] pSLCDownload) throws S1SLFormatException {
        checkSIMLockData(pSLCDownload);
        return aNativeLayer.isSIMLocked(pSLCDownload, pSLCDownload.length);
    }

    /**
     * Checks that the data was supplied.
     * 
     * @param pSLCDownload
     *            the data
     * @throws S1SLFormatException
     *             if no data
     */
    private void checkSIMLockData(final byte[] pSLCDownload) throws S1SLFormatException {
        // Null and empty input are both rejected here, so the native layer always receives a
        // non-null array with a length of at least one.
        if (pSLCDownload == null || pSLCDownload.length == 0) {
            throw new S1SLFormatException("Format exception, no data specified.");
        }
    }

}
