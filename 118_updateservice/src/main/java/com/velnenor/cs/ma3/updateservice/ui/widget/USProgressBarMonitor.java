/*
 * Adapts ProgressMonitor calls to a USProgressBar and an optional cancel button. The counters
 * aCurrentValue and aMaxValue are updated on the calling thread. beginTask, setWorkRemaining and
 * done pass bar changes through SwingUtilities.invokeLater, while worked calls setValue directly.
 * Cancelling, whether by the button or by setCanceled, sets the canceled flag and clears
 * cancelable.
 */
package com.velnenor.cs.ma3.updateservice.ui.widget;

import com.velnenor.cs.generic.progress.ProgressMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * This class is an implementation of ProgressMonitor interface for a
 * USProgressBar.
 */
public class USProgressBarMonitor implements ProgressMonitor {

    private final USProgressBar aBar;
    private int aMaxValue;
    private int aCurrentValue;
    private boolean aIsCancelled;
    private boolean aCancelable;
    private final JButton aCancelButton;

    /**
     * Constructor. Assigns the specified progress bar to the class data
     * member.
     *
     * @param pBar
     *            The progress bar.
     */
    public USProgressBarMonitor(USProgressBar pBar) {
        // No cancel button is wired.
        this(pBar, null);
    }

    /**
     * Constructor. Assigns the specified progress bar to the class data member.
     *
     * @param pBar
     *            The progress bar.
     * @param cancelButton
     *            The button that cancels the task, or null.
     */
    public USProgressBarMonitor(USProgressBar pBar, JButton cancelButton) {
        aBar = pBar;
        aCancelButton = cancelButton;

        if (aCancelButton != null) {
            aCancelButton.addActionListener(new ActionListener() {
                // Marking the task canceled also disables the button through setCancelable(false).
                public void actionPerformed(ActionEvent pEvent) {
                    setCanceled(true);
                    aCancelButton.setEnabled(false);
                }
            });
        }
        aCurrentValue = 0;
        aBar.setValue(aCurrentValue);
    }

    @Override
    public void beginTask(String pName, final int pTotalWork, final boolean pIsCancelable) {
        // The runnable reads the field later, so it may see a maximum set after this call.
        aMaxValue = pTotalWork;
        Runnable r = new Runnable() {
            public void run() {
                if (aCancelButton != null) {
                    aCancelButton.setEnabled(pIsCancelable);
                }
                aBar.setMaximum(aMaxValue);
                // UNKNOWN comes from the ProgressMonitor interface and switches the bar to
                // indeterminate mode.
                boolean indeterminate = (pTotalWork == UNKNOWN);
                aBar.setIndeterminate(indeterminate);
            }

        };
        SwingUtilities.invokeLater(r);
    }

    public void done() {
        Runnable r = new Runnable() {
            public void run() {
                aBar.setValue(aMaxValue);
                aBar.stopAnimation();
            }
        };
        SwingUtilities.invokeLater(r);
    }

    public int getTotalWorked() {
        return aCurrentValue;
    }

    public boolean isCancelable() {
        return aCancelable;
    }

    public boolean isCanceled() {
        return aIsCancelled;
    }

    public void setCancelable(boolean pIsCancelable) {
        aCancelable = pIsCancelable;
        if (aCancelButton != null) {
            aCancelButton.setEnabled(pIsCancelable);
        }
    }

    public void setCanceled(boolean pIsCanceled) {
        aIsCancelled = pIsCanceled;
        // Cancelling always clears cancelable, so the button is disabled.
        setCancelable(false);
    }

    public void setTaskName(String name) {
    }

    @Override
    public void setWorkRemaining(final int pRemainingWork) {
        // For example, 30 units done and 70 remaining gives a maximum of 100.
        aMaxValue = aCurrentValue + pRemainingWork;
        Runnable r = new Runnable() {
            public void run() {
                boolean indeterminate = (pRemainingWork == UNKNOWN);
                aBar.setIndeterminate(indeterminate);
                // An unknown remaining amount keeps the bar's previous maximum.
                if (!indeterminate) {
                    aBar.setMaximum(aMaxValue);
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }

    public void subTask(String pName) {
    }

    public void worked(int pWork) {
        if (pWork > 0) {
            aCurrentValue += pWork;
            // Compared against the last value the bar accepted. The bar is updated only once
            // unreported progress exceeds 0.14% of the maximum; for a maximum of 10000 that means
            // more than 14 units. The bar ignores values above its maximum.
            float progressChanged = aCurrentValue - aBar.getValue();
            if (((progressChanged / aMaxValue) > 0.0014)) {
                aBar.setValue(aCurrentValue);
            }
        }
    }

    public int getMax() {
        return aMaxValue;
    }

    @Override
    public int getTotalWork() {
        return aMaxValue;
    }

    public void timeLeft(int time) {
    }
}
