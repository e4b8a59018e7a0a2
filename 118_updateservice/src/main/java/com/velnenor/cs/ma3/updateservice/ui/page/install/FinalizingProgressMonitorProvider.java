/*
 * Supplies the progress monitor for the finalizing phase of an install. The monitor is created by
 * InstallPage.createFinalizeProgress on the Swing event thread, and the calling thread blocks
 * until it exists. It is then given 100 units of work. Any failure is logged and a
 * NullProgressMonitor is returned instead, so callers receive a monitor even when setup fails.
 */
package com.velnenor.cs.ma3.updateservice.ui.page.install;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitorProvider;
import com.velnenor.cs.ma3.updateservice.internal.UpdateServiceErrorCodes;

import javax.swing.SwingUtilities;

/**
 * Helper that creates the finalizing progress monitor on the EDT.
 */
class FinalizingProgressMonitorProvider implements ProgressMonitorProvider {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private final InstallPage aInstallPage;

    /**
     * @param pInstallPage The display page that shall get a progress monitor.
     */
    FinalizingProgressMonitorProvider(final InstallPage pInstallPage) {
        aInstallPage = pInstallPage;
    }

    @Override
    public ProgressMonitor getProgressMonitor() {
        // A one-element array lets the Runnable hand its result back to this method, since it
        // cannot assign a local variable.
        final ProgressMonitor[] vPM = new ProgressMonitor[1];
        try {
            // Create the monitor on the EDT and wait for it.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    vPM[0] = aInstallPage.createFinalizeProgress();
                }
            });
            ProgressMonitor vMonitor = vPM[0];
            // The monitor starts with 100 units, so callers report finalizing progress against
            // that total.
            vMonitor.setWorkRemaining(100);
            return vMonitor;
        } catch (Exception e) {
            // Catches any Exception, including interruption while waiting and failures inside
            // createFinalizeProgress as wrapped by invokeAndWait.
            aLogger.error(UpdateServiceErrorCodes.EC_B6_034,
                    "Failed to create set up finalizing progress monitor: " + e.getMessage(), e);
            return new NullProgressMonitor();
        }
    }

}
