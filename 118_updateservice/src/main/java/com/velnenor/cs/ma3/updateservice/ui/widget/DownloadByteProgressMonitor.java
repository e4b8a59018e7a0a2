/*
 * Extends the progress-bar monitor so that it also keeps a "current / max" byte text in a separate
 * label, besides moving the bar. Each progress callback first lets the superclass update its
 * counters. It then turns the relevant work-unit count into a byte string and refreshes the label
 * only if that string differs from the cached one. Label refreshes are limited to one per 200 ms
 * and are posted to the Swing event thread, so the callbacks can run on a worker thread.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.generic.progress.ProgressToBytesUtil;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A progress monitor for download progressbar and byte-label.
 */
public class DownloadByteProgressMonitor extends USProgressBarMonitor {
    private final JLabel aByteLabel;
    /**
     * Cached formatted strings; comparing against them skips label updates when the byte text has
     * not changed.
     */
    private String aCurrTxt;
    private String aMaxTxt;
    /**
     * Starts at zero, so the first update always passes the time check.
     */
    private long aEarliestUpdateTime;

    /**
     * Create a new progress monitor instance.
     *
     * @param progressBar A progressbar to interact with.
     * @param byteLabel A label for the downloaded byte count.
     * @param cancelButton A button on the progressbar to be able to cancel download.
     */
    public DownloadByteProgressMonitor(USProgressBar progressBar, JLabel byteLabel, JButton cancelButton) {
        super(progressBar, cancelButton);
        aByteLabel = byteLabel;
        aCurrTxt = "0 Bytes";
        aMaxTxt = "";
    }

    @Override
    public void beginTask(String name, int totalWork, boolean abortable) {
        super.beginTask(name, totalWork, abortable);
        if (maxChanged()) {
            updateProgressLabel();
        }
    }

    @Override
    public void worked(int units) {
        super.worked(units);
        if (currentChanged()) {
            updateProgressLabel();
        }
    }

    @Override
    public void setWorkRemaining(int workRemaining) {
        super.setWorkRemaining(workRemaining);

        if (maxChanged()) {
            updateProgressLabel();
        }
    }

    private boolean maxChanged() {
        // A max of zero or below means there is no known total, so no byte text is produced and
        // the label keeps its old text.
        if (getMax() <= 0) {
            return false;
        }

        String byteString = ProgressToBytesUtil.workUnitsToBytesString(getMax());

        if (aMaxTxt.equals(byteString)) {
            return false;
        }

        aMaxTxt = byteString;
        return true;
    }

    private boolean currentChanged() {
        if (getMax() <= 0) {
            return false;
        }

        String byteString = ProgressToBytesUtil.workUnitsToBytesString(getTotalWorked());

        if (aCurrTxt.equals(byteString)) {
            return false;
        }

        aCurrTxt = byteString;
        return true;
    }

    protected String createProgressText() {
        return aCurrTxt + " / " + aMaxTxt;
    }

    private void updateProgressLabel() {
        // An update arriving within 200 ms of the last posted one is dropped, not queued, but the
        // cached strings were already updated, so the next update that passes shows the latest
        // values.
        if (System.currentTimeMillis() > aEarliestUpdateTime) {
            // The text is built here, on the calling thread, so the posted Runnable sets a fixed
            // value.
            final String progressText = createProgressText();

            aEarliestUpdateTime = System.currentTimeMillis() + 200L;

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    aByteLabel.setText(progressText);
                }
            });
        }
    }
}
