package com.velnenor.cs.ma.download.timeleft;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.ma.download.internal.DownloadErrorCodes;

/**
 * Calculate the estimated time left meant to be run on a regular intervals, so it can do sampling
 * and analyzation to provide help for the displayed calculated time left.
 */
public class TimeLeftRunnable implements Runnable {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private final int aTotalWork;

    private final TimeLeftCallback aTimeLeft;

    private final int aMaxNbrSamples;

    private final int aMinNbrSamples;

    private final int[] aSamples;

    private final float[] aSpeeds;

    private int aNbr;

    private float aLastAverageSpeed;

    private boolean aIsSampleTime;

    private int aLastTimeLeft;

    /**
     * @param timeLeft The callback to get feedback about the work
     * @param minNbrSamples The minimum number of samples needed in order to calculate the average
     * speed
     * @param maxNbrSamples The maximum number of samples used in the calculation of the average
     * speed
     */
    public TimeLeftRunnable(TimeLeftCallback timeLeft, int minNbrSamples, int maxNbrSamples) {
        aTimeLeft = timeLeft;

        aTotalWork = timeLeft.getTotalWork();
        aMinNbrSamples = minNbrSamples;
        aMaxNbrSamples = maxNbrSamples;

        aSamples = new int[maxNbrSamples];
        aSpeeds = new float[maxNbrSamples];

        aIsSampleTime = true;
        aNbr = 0;
        aLastAverageSpeed = -1;
        aLastTimeLeft = -1;

        for (int i = 0; i < maxNbrSamples; i++) {
            aSpeeds[i] = -1;
        }
    }

    int calculateTimeLeft(float averageSpeed) {
        // With the initial speed of -1 the result is negative and so maps to -1, meaning no
        // estimate yet.
        int total = Math.round((aTotalWork - aTimeLeft.getWorked()) / averageSpeed);
        return (total >= 0) ? total : -1;
    }

    @Override
    public void run() {
        // unexpected exception handling
        try {
            if (aIsSampleTime) {
                doEvery2SecondsSample();
            }

            int total = calculateTimeLeft(aLastAverageSpeed);
            // Reports only on change, so repeated equal estimates are not sent again.
            if (total != aLastTimeLeft) {
                aTimeLeft.reportTimeLeft(total);
                aLastTimeLeft = total;
            }

            aIsSampleTime = !aIsSampleTime;
        } catch (RuntimeException e) {
            // report error and re-throw
            aLogger.error(DownloadErrorCodes.EC_A6_005, e.getMessage(), e);
            // Clears the displayed estimate before the exception is rethrown.
            aTimeLeft.reportTimeLeft(-1);
            throw e;
        }
    }

    // sample the worked amount and update the average speed; called on every other run
    void doEvery2SecondsSample() {
        int worked = aTimeLeft.getWorked();

        // Reads the previous slot of the ring buffer; with aNbr 0 and 5 slots that is index 4, so
        // no negative index occurs.
        int last = aSamples[(aNbr + aMaxNbrSamples - 1) % aMaxNbrSamples];
        aSamples[aNbr] = worked;

        // Skipped while the previous slot is still 0 (first sample or nothing worked yet), so no
        // speed is recorded from a zero start.
        if (last > 0) {
            // Samples are taken every other run, so the difference is divided by 2 for work per
            // run interval; e.g. 300 then 500 gives 100.
            aSpeeds[aNbr] = (worked - last) / 2f;

            float averageSpeed = 0;
            int nbrSamples = 0;
            for (int i = 0; i < aMaxNbrSamples; i++) {
                float speed = aSpeeds[i];
                // Slots still -1 and zero or negative speeds are left out of the average.
                if (speed > 0) {
                    averageSpeed += speed;
                    nbrSamples++;
                }
            }
            // Below the minimum the previous average is kept, which stays -1 until enough samples
            // exist.
            if (nbrSamples >= aMinNbrSamples) {
                aLastAverageSpeed = averageSpeed / nbrSamples;
            }
        }

        aNbr = ++aNbr % aMaxNbrSamples;
    }
}
