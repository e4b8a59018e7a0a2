package com.velnenor.cs.ma.download.timeleft;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;

/**
 * A {@link Runnable} implementation that calculates a time left on a given {@link TimeLeftCallback}
 * object.
 */
public class TimeLeftRunnable implements Runnable {
    
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    
    /** How many samples that this runnable should save at a time. */
    private final int aMaxNbrSamples;
    
    /**
     * How many of the {@link #aMaxNbrSamples} samples that must be filled with good data
     * before any
     * time left will be estimated.
     */
    private final int aMinNbrSamples;
    
    /** The total work that needs to be done to complete a work set. */
    private final int aTotalWork;
    
    private final TimeLeftCallback aTimeLeft;
    
    /** A list of all the samples saved. */
    private final int[] aSamples;
    
    /** A list with the work per second calculated for each sample. */
    private final float[] aSpeeds;
    
    /**
     * In which array cell new data will be saved to, will always be incremented when new data
     * arrives. (always smaller than {@link #aMaxNbrSamples}). Data is always written to the
     * cell after the last valid cell.
     */
    private int aNbr;
    
    /** Last average speed discovered. Used to speed up calculating time left. */
    private float aLastAverageSpeed;
    
    /**
     * Used to know if this method should run for sampling data now, this is needed
     * since the {@link #run()} needs to be called every second for sampling data and 
     * once more to see if the estimated per second has changed.
     */
    private boolean aIsSampleTime;
    
    /**
     * To be able to see if time left has changed from last time a value was estimated we
     * save the former.
     */
    private int aLastTimeLeft;
    
    /**
     * Creates a new {@link TimeLeftRunnable} based on the input object and the input data.
     * 
     * @param pTimeLeftCallback
     *            The object to query for work status information.
     * @param pMinSamples
     *            The minimum number of valid samples before discovering a time left.
     * @param pMaxSamples
     *            The maximum number of samples that this runnable will save.
     */
    public TimeLeftRunnable(final TimeLeftCallback pTimeLeftCallback, final int pMinSamples, 
            final int pMaxSamples) {
        aTimeLeft = pTimeLeftCallback;
        // The total is read once, so later changes to the callback's total are not seen.
        aTotalWork = pTimeLeftCallback.getTotalWork();
        aMinNbrSamples = pMinSamples;
        aMaxNbrSamples = pMaxSamples;
        aSamples = new int[pMaxSamples];
        aSpeeds = new float[pMaxSamples];
        aIsSampleTime = true;
        aNbr = 0;
        aLastAverageSpeed = -1;
        aLastTimeLeft = -1;
        // -1 marks a speed cell as never filled, so the averaging loop skips it.
        for (int vI = 0; vI < pMaxSamples; vI++) {
            aSpeeds[vI] = -1;
        }
    }
    
    /**
     * Calculates the time left based on given work per second.
     * 
     * @param pWorkPerSecond
     *            The number of work performed in on second.
     * @return An integer number of seconds left until this work is completed, -1 if unknown.
     */
    int calculateTimeLeft(final float pWorkPerSecond) {
        // With the initial speed of -1, remaining work gives a negative result, which maps to -1
        // (unknown). If the worked value exceeds the total, the result is also -1.
        int vTimeLeft = Math.round((aTotalWork - aTimeLeft.getWorked()) / pWorkPerSecond);
        return vTimeLeft >= 0 ? vTimeLeft : -1;
    }
    
    /**
     * The main method that is run to calculate a time left. If any {@link RuntimeException} is
     * thrown, -1 (unknown) will be sent as time left and the exception will be rethrown.
     */
    @Override
    public void run() {
        try {
            // Sampling only happens on alternate calls, but time left is recalculated on every
            // call, so remaining work shrinks between samples.
            if (aIsSampleTime) {
                doEvery2SecondsSample();
            }
            int vTimeLeft = calculateTimeLeft(aLastAverageSpeed);
            // Only changes are reported, so the callback is not told the same value twice in a
            // row.
            if (vTimeLeft != aLastTimeLeft) {
                aTimeLeft.reportTimeLeft(vTimeLeft);
                aLastTimeLeft = vTimeLeft;
            }
            aIsSampleTime = !aIsSampleTime;
        } catch (RuntimeException pRuntimeEx) {
            // The callback is told the time is unknown before the exception is rethrown to the
            // caller.
            aLogger.error(DownloadErrorCodes.EC_A6_005, pRuntimeEx.getMessage(), pRuntimeEx);
            aTimeLeft.reportTimeLeft(-1);
            throw pRuntimeEx;
        }
    }
    
    /**
     * The method that is called every two seconds. It is responsible for saving new data about work
     * state between old data
     * and fill in statistical information about how much work that has been done per second.
     */
    void doEvery2SecondsSample() {
        final int vWork = aTimeLeft.getWorked();
        // Ring buffer: with aNbr at 0 this reads the last cell, so the previous sample wraps
        // around. Until a real sample is stored, the slot holds 0 and no speed is computed.
        final int vOldSample = aSamples[(aNbr + aMaxNbrSamples - 1) % aMaxNbrSamples];
        aSamples[aNbr] = vWork;
        int vNbrValidSamples = 0;
        if (vOldSample > 0) {
            // Samples are taken on every second call to run(), so the work delta is divided by 2
            // to give work per second. For example, 100 then 140 gives 20.
            aSpeeds[aNbr] = (vWork - vOldSample) / 2f;
            float vAverage = 0;
            for (int vI = 0; vI < aMaxNbrSamples; vI++) {
                float vOldSpeed = aSpeeds[vI];
                // Cells still at the initial -1, and zero or negative speeds, are skipped, so
                // stalls do not drag the average down.
                if (vOldSpeed > 0) {
                    vAverage += vOldSpeed;
                    vNbrValidSamples++;
                }
            }
            // Below the minimum, aLastAverageSpeed keeps its previous value, which is -1 until
            // enough samples exist.
            if (vNbrValidSamples >= aMinNbrSamples) {
                aLastAverageSpeed = vAverage / vNbrValidSamples;
            }
        }
        aNbr = (aNbr + 1) % aMaxNbrSamples;
    }
    
}
