package com.velnenor.cs.s1sl.impl;

import com.velnenor.cs.s1sl.api.NativeLayerInterface;
import com.velnenor.cs.s1sl.api.S1SLFormatException;
import com.velnenor.cs.s1sl.api.S1SLServiceInterface;

/**
 * Every query checks its input first and then forwards the array with its full length to the
 * native layer.
 */
public class S1SLServiceImpl implements S1SLServiceInterface {
    private NativeLayerInterface aNativeLayer; // The layer above the native
                                               // library

    /**
     * Implementation of S1SLServiceInterface.
     * 
     * @param nativeLayer
     *            - the layer above the native c library to use. If this is null
     *            then a default implementation will be used
     */
    public S1SLServiceImpl(NativeLayerInterface nativeLayer) {
        // A null layer falls back to NativeLayerImpl, so aNativeLayer is never null after
        // construction.
        if (nativeLayer == null) {
            aNativeLayer = new NativeLayerImpl();
        }
        else {
            aNativeLayer = nativeLayer;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.velnenor.cs.s1sl.api.S1SLServiceInterface#isActivated(byte[])
     * Checks if the phone is activated or not.
     */
    @Override
    public boolean isActivated(byte[] simLockDataFromFlash) throws S1SLFormatException {
        checkSIMLockData(simLockDataFromFlash);
        // The length is always the whole array, so callers can't pass a partial buffer.
        return aNativeLayer.isActivated(simLockDataFromFlash, simLockDataFromFlash.length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.velnenor.cs.s1sl.api.S1SLServiceInterface#isFactoryFresh(byte[])
     * Checks if the SIM lock is still intact.
     */
    @Override
    public boolean isFactoryFresh(byte[] simLockDataFromFlash) throws S1SLFormatException {
        checkSIMLockData(simLockDataFromFlash);
        return aNativeLayer.isSIMLockIntact(simLockDataFromFlash, simLockDataFromFlash.length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.velnenor.cs.s1sl.api.S1SLServiceInterface#isSIMLocked(byte[])
     * Checks if the phone is SIM locked or not.
     */
    @Override
    public boolean isSIMLocked(byte[] simLockDataFromFlash) throws S1SLFormatException {
        checkSIMLockData(simLockDataFromFlash);
        return aNativeLayer.isSIMLocked(simLockDataFromFlash, simLockDataFromFlash.length);
    }

    /**
     * Null and empty arrays are rejected before any native call, so the native layer never gets a
     * null pointer or a zero length from here.
     */
    private void checkSIMLockData(byte[] simLockData) throws S1SLFormatException {
        if (simLockData == null || simLockData.length == 0) {
            throw new S1SLFormatException("Format exception, no data specified.");
        }
    }
}
