package com.velnenor.cs.s1sl.impl;

import com.velnenor.cs.s1sl.api.NativeLayerInterface;
import com.velnenor.cs.s1sl.api.S1SLFormatException;

/**
 * The NL native interface.
 * 
 */
public class NativeLayerImpl implements NativeLayerInterface {

    /**
     * Creates the implementation.
     */
    public NativeLayerImpl() {
    }

    /* (non-Javadoc)
     * @see com.velnenor.cs.s1sl.api.NativeLayerInterface#isActivated(byte[], int)
     */
    @Override
    public native boolean isActivated(final byte[] pSLCDownload, final int pSLCDownloadLen) throws S1SLFormatException;

    /* (non-Javadoc)
     * @see com.velnenor.cs.s1sl.api.NativeLayerInterface#isSIMLockIntact(byte[], int)
     */
    @Override
    public native boolean isSIMLockIntact(final byte[] pSLCDownload, final int pSLCDownloadLen) throws S1SLFormatException;

    /* (non-Javadoc)
     * @see com.velnenor.cs.s1sl.api.NativeLayerInterface#isSIMLocked(byte[], int)
     */
    @Override
    public native boolean isSIMLocked(final byte[] pSLCDownload, final int pSLCDownloadLen) throws S1SLFormatException;

}
