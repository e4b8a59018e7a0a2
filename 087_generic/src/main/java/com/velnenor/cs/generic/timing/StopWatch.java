package com.velnenor.cs.generic.timing;

/**
 * Measures the time between start and stop, in milliseconds.
 */
public class StopWatch {

    private long aStartTime;
    private long aStopTime;
    private boolean aIsRunning;

    /**
     * Starts (or restarts) the measurement.
     */
    public void start() {
        aStartTime = System.currentTimeMillis();
        aIsRunning = true;
    }

    /**
     * Stops the measurement; getTime then keeps returning the measured time.
     */
    public void stop() {
        if (aIsRunning) {
            aStopTime = System.currentTimeMillis();
            aIsRunning = false;
        }
    }

    /**
     * @return the milliseconds from start to stop, or to now while running
     */
    public long getTime() {
        if (aIsRunning) {
            return System.currentTimeMillis() - aStartTime;
        }
        return aStopTime - aStartTime;
    }
}
