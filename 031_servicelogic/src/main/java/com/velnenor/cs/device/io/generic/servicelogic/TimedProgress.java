/*
 * Advances a WorkProgress on a timer rather than through explicit calls. After start, one
 * scheduler thread adds one unit each second. On the hundredth tick, done stops the scheduler and
 * sets the total to 100.
 */
package com.velnenor.cs.device.io.generic.servicelogic;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class keeps the {@link WorkProgress} updated with a timer instead of with calls to
 * {@link ExecutingService#worked()}.
 */
public class TimedProgress {

    private final WorkProgress aWorkProgress;
    /**
     * Once stop or done shuts this scheduler down, calling start again is rejected by the
     * executor.
     */
    private final ScheduledExecutorService aScheduler = Executors.newScheduledThreadPool(1);

    public TimedProgress (ExecutingContext ctx, int seconds) {
        aWorkProgress = ctx.additionalWork(WorkEstimateType.PERCENT_OF_FILE_TRANSFER, seconds, 100);
    }

    public void start () {
        Runnable progressRunnable = createProgressRunnable();
        aScheduler.scheduleWithFixedDelay(progressRunnable, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    Runnable createProgressRunnable() {
        return new Runnable() {
            // Only the scheduler's single thread touches this counter, so ticks 1 to 99 each add
            // one unit.
            int vCurrent = 0;
            @Override
            public void run() {
                vCurrent++;
                if (vCurrent == 100) {
                    done();
                } else {
                    aWorkProgress.worked(1);
                }
            }
        };
    }

    public void done () {
        stop();
        aWorkProgress.setTotalWorked(100);
    }

    public void stop () {
        aScheduler.shutdown();
    }
}
