package com.velnenor.cs.ma3.client.emma.ui.dialog;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;
import com.velnenor.cs.ma3.client.emma.ui.model.ProgressModel;
import com.velnenor.cs.ma3.client.emma.ui.util.TimeLeftTextCreator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * The EmmaProgressDialog shows a progress dialog that can be updated async by the worker using the dialog.
 */
public class EmmaProgressDialog extends EmmaMessageDialog implements ProgressMonitor {
    private final boolean aShowTimeLeft;
    private Display aDisplay;
    private StackLayout aBarStack;
    private ProgressBar aIndeterminateBar;
    private ProgressBar aDeterminateBar;
    private boolean aIsCancelable;
    private boolean aIsCancelled;
    private ProgressModel aProgress;
    private boolean aBlockMessageChange;
    private String aAdditionalMsg;
    static final int MINIMUM_WIDTH = 450;
    private Label aTimeLeftLabel;
    private Composite aDialogAreaComp;

    /**
     * Initialize the EmmaProgressDialog
     *
     * @param pParentShell The parentShell for modality
     * @param pTitle The title of the dialog
     */
    public EmmaProgressDialog(Shell pParentShell, String pTitle) {
        this(pParentShell, pTitle, "", false);
    }

    /**
     * Set an additional message that is prepended to the normal message
     *
     * @param pAdditionalMessage is the message to prepend to pName in setTaskName
     */
    public void setAdditionalMessage(String pAdditionalMessage) {
        aAdditionalMsg = pAdditionalMessage;
    }

    /**
     * Initialize the EmmaProgressDialog
     *
     * @param pParentShell The parentShell for modality
     * @param pTitle The title of the dialog
     * @param pMessage The message of the dialog. Could be set later with setTaskName(String)
     * @param pShowTimeLeft if time left should be shown
     */
    public EmmaProgressDialog(Shell pParentShell, String pTitle, String pMessage,
            boolean pShowTimeLeft) {
        // The single button at index 0 is the cancel button; buttonPressed and setCancelable both
        // reach it as aButtons[0].
        super(pParentShell, pTitle, pMessage, MessageDialog.INFORMATION, new String[] { EmmaUIMessages.EmmaProgressDialog_Cancel }, 0);
        aShowTimeLeft = pShowTimeLeft;
        aProgress = new ProgressModel();
        aAdditionalMsg = "";

        // The style has no SWT.CLOSE, so the title bar offers no close box and the cancel button
        // is the only way for the user to stop the work.
        setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);

        aIsCancelable = true;
        aIsCancelled = false;
        // Parent method should not block on open
        setBlockOnOpen(false);
        
        // Allow setTaskName to change the message
        aBlockMessageChange = false;
    }

    /**
     * Set or reset the message lock. If message is locked, setTaskName has no effect.
     *
     * @param pBlockChange true prohibits setTaskName to change message and false removes lock.
     */
    public void setMessageLocked(boolean pBlockChange) {
        aBlockMessageChange = pBlockChange;
    }
    
    /**
     * Set the layout and add the progressbars
     * @param pParent The parent composite
     */
    @Override
    protected Control createDialogArea(Composite pParent) {
        pParent.setData("org.eclipse.e4.ui.css.id", "EmmaProgressDialogCSS");
        Composite vTopComp = (Composite) super.createDialogArea(pParent);
        vTopComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        
        aDisplay = vTopComp.getDisplay();
        Composite vProgressComp = new Composite(vTopComp, SWT.NONE);
        GridData vData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        vProgressComp.setLayoutData(vData);

        // The stack layout handles the change of progress bar
        // (indeterminate -> determinate).
        aBarStack = new StackLayout();
        vProgressComp.setLayout(aBarStack);


        aIndeterminateBar = new ProgressBar(vProgressComp, SWT.INDETERMINATE);
        aDeterminateBar = new ProgressBar(vProgressComp, SWT.NONE);

        // Indeterminate is default.
        aBarStack.topControl = aIndeterminateBar;
        aProgress.setIndeterminate(true);

        if (aShowTimeLeft) {
            aTimeLeftLabel = new Label(vTopComp, SWT.NONE);
            aTimeLeftLabel.setText("");
            vData = new GridData(SWT.RIGHT, SWT.NONE, true, false, 2, 1);
            aTimeLeftLabel.setLayoutData(vData);
        }
        aDialogAreaComp = vTopComp;

        return vTopComp;
    }

    @Override
    protected void buttonPressed(int pButtonId) {
        // Any button press counts as a cancel request. The flag only records it; the worker has to
        // poll isCanceled() and stop by itself. The button is disabled so the request is made
        // once.
        aIsCancelled = true;
        aButtons[0].setEnabled(false);
        setReturnCode(pButtonId);
    }

    @Override
    protected Point getInitialSize() {
        Point calculatedSize = super.getInitialSize();
        // The width is raised to at least 450 pixels so that a short message does not give a
        // narrow dialog. For example, a computed width of 300 becomes 450, and 600 stays 600.
        if (calculatedSize.x < MINIMUM_WIDTH) {
            calculatedSize.x = MINIMUM_WIDTH;
        }
        return calculatedSize;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // Applies a cancelable state that was set before the buttons existed. By this time
        // aDisplay is set, so setCancelable can reach the button.
        setCancelable(aIsCancelable);
    }

    /**
     * Will runnable be cancelable
     *
     * @param pEnableCancel true to enable cancel
     */
    public void setCancelable(boolean pEnableCancel) {
        aIsCancelable = pEnableCancel;
        if (aDisplay != null) {
            // aDisplay is null until the dialog area is created. If so the state is applied later, see createButtonsForButtonBar
            aDisplay.syncExec( () -> {
                    if (!aButtons[0].isDisposed()) {
                        aButtons[0].setEnabled(aIsCancelable);
                    }});
        }
    }

    /**
     * Runs the the worker.
     *
     * @param pRunnableWithProgress is the runnable to execute with use of this progress monitor
     * @throws InvocationTargetException if there is an exception in thread run
     */
    public void run(final RunnableWithProgress pRunnableWithProgress) throws InvocationTargetException {
        open();
        try {
            class EmmaWorkerWithProgress {
                private RunnableWithProgress aRunnableWithProgress;
                private InvocationTargetException aInvocationTargetException = null;
                // Set by the worker just before it wakes the display, so the loop below cannot
                // miss its end while the worker thread is still exiting.
                private volatile boolean aWorkerDone = false;
                public EmmaWorkerWithProgress(final RunnableWithProgress pRunnableWithProgress) {
                    aRunnableWithProgress = pRunnableWithProgress;
                }

                void run() throws InvocationTargetException {
                    // Start the Progress Worker
                    Thread vWorker = new Thread("Progress Worker") { //NON-NLS-1$
                        @Override
                        public void run() {
                            try {
                                aRunnableWithProgress.run(EmmaProgressDialog.this);
                            } catch (InvocationTargetException pEx) {
                                aInvocationTargetException = pEx;
                            } catch (Throwable pThrowable) {
                                aInvocationTargetException = new InvocationTargetException(
                                        pThrowable);
                            } finally {
                                aWorkerDone = true;
                                aDisplay.wake();
                            }
                        }
                    };

                    vWorker.start();
                    
                    // This thread pumps the SWT event loop while the worker runs, so the worker's
                    // syncExec and asyncExec calls get processed and the dialog stays responsive.
                    // Blocking here with join() would deadlock on the first syncExec.
                    while (!aWorkerDone) {
                        if (!aDisplay.readAndDispatch()) {
                            aDisplay.sleep();
                        }
                    }
                    // Any failure of the worker, checked or not, is rethrown here on the calling
                    // thread wrapped as InvocationTargetException, after the worker has ended.
                    if (aInvocationTargetException != null) {
                        throw aInvocationTargetException;
                    }
                }
            }
            EmmaWorkerWithProgress vProgresWorker = new EmmaWorkerWithProgress(pRunnableWithProgress);
            vProgresWorker.run();
        } finally {
            // The dialog is closed even when the worker fails, so a failed run never leaves a
            // modal dialog open.
            close();
        }
    }

    /**
     * This method schedules an update of the determinate progress bar in the UI thread
     */
    protected void updateDeterminateBar() {
        // asyncExec does not block the worker on each tick. The bar is read from the model when
        // the runnable executes, so later updates that are still queued show the newest value.
        aDisplay.asyncExec( () -> {
              if (!aDeterminateBar.isDisposed()) {
                  aDeterminateBar.setSelection(aProgress.getCurrent());
              }});
    }

    /**
     * Notifies that the main task is beginning.
     *
     * @param pName
     *            the name (or description) of the task
     * @param pTotalWork
     *            the total number of work units into which the task is broken down, or <code>-1</code>
     *            to indicate no estimate of the total amount of work is available
     * @param pIsCancelable
     *            is the runnable cancelable
     */
    public void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
        setTaskName(pName);
        setWorkRemaining(pTotalWork);
        setCancelable(pIsCancelable);
    }

    /**
     * Notifies that the work is done; that is, either the main task is completed or the user
     * canceled it. This method may be called more than once.
     */
    public void done() {
        // setCurrent returns true only when the value changed, so repeated calls to done() do not
        // queue redundant UI updates.
        if (aProgress.setCurrent(aProgress.getMax())) {
            updateDeterminateBar();
        }
        if (aShowTimeLeft) {
            aDisplay.asyncExec( () -> {
                if (!aTimeLeftLabel.isDisposed()) {
                    aTimeLeftLabel.setText("");
                }});
        }

    }

    /**
     * Returns whether the runnable is cancelable.
     *
     * @return <code>true</code> if cancel is enabled
     */
    public boolean isCancelable() {
        return aIsCancelable;
    }

    /**
     * Returns whether cancellation of current operation has been requested. Long-running operations
     * should poll to see if cancellation has been requested.
     *
     * @return <code>true</code> if cancellation has been requested, and <code>false</code>
     *         otherwise
     * @see #setCanceled(boolean)
     */
    public boolean isCanceled() {
        return aIsCancelled;
    }

    /**
     * Sets the cancel state to the given value.
     *
     * @param pIsCancelled
     *            <code>true</code> indicates that cancellation has been requested, and
     *            <code>false</code> otherwise
     * @see #isCanceled()
     */
    public void setCanceled(boolean pIsCancelled) {
        aIsCancelled = pIsCancelled;
    }

    /**
     * Sets the task name to the given value and change message of the dialog. Message is only
     * changed if the name has been changed!
     *
     * @param pName
     *            the name (or description) of the task
     */
    public void setTaskName(String pName) {
        // The additional message goes in front of the name. The comparison below uses pName alone
        // against aMessage, so with a non-empty additional message the check never matches and
        // every call resets the text.
        String vNewMsg = aAdditionalMsg+pName;
        if (!aBlockMessageChange && !pName.equals(aMessage)) {
            setMessage(vNewMsg);
            // syncExec makes the label show the new message before the worker continues.
            aDisplay.syncExec( () ->  {
                if (!aMessageLabel.isDisposed()) {
                    aMessageLabel.setText(aMessage);
                }
            });
        }
    }

    /**
     * This closes the dialog
     */
    public void closeDialog() {
        // Before the dialog area is created there is no display and nothing to close, so the call
        // does nothing.
        if (aDisplay == null) {
            return;
        }
        aDisplay.syncExec(this::close);
    }

    /**
     * Indicate how much work remains. Indeterminate use -1 as parameter.
     *
     * @param pRemainingWork
     *            is the set the remaining work to be done
     */
    public void setWorkRemaining(int pRemainingWork) {
        // The bar is switched only when the mode really changes, which avoids a UI round trip and
        // a re-layout on every call.
        if (pRemainingWork == -1 && !aProgress.isIndeterminate()) {
            setIndeterminate(true);
        } else if (pRemainingWork != -1 && aProgress.isIndeterminate()) {
            setIndeterminate(false);
        }
        if (pRemainingWork == -1) {
            aProgress.setIndeterminate(true);
        } else {
            aProgress.setIndeterminate(false);
            aProgress.setRemaining(pRemainingWork);
        }
        // The maximum is synced on every call, so after a new remaining count the bar's scale
        // matches the model before worked() moves it.
        aDisplay.syncExec(() -> aDeterminateBar.setMaximum(aProgress.getMax()));
    }

    /**
     * Set the progress bar to an indeterminate or determinate state
     *
     * @param pIndeterminate is if the progress bar should be set in an indeterminate state.
     */
    private void setIndeterminate(final boolean pIndeterminate) {
        aDisplay.syncExec( () -> {
            if (aDeterminateBar.isDisposed()) {
                return;
            }

            Control vTopProgressBar;
            if (pIndeterminate) {
                vTopProgressBar = aIndeterminateBar;
            } else {
                vTopProgressBar = aDeterminateBar;
            }
            // The parent composite is re-laid out only when the top control changes, because a
            // StackLayout shows a new top control only after layout().
            if (vTopProgressBar != aBarStack.topControl) {
                aBarStack.topControl = vTopProgressBar;
                vTopProgressBar.getParent().layout();
            }
            if (aShowTimeLeft) {
                // Any old time estimate is cleared when the bar mode changes, since it belongs to
                // the previous phase.
                aTimeLeftLabel.setText("");
                aDialogAreaComp.layout();
            }
        });
    }

    /**
     * Indicate that work has been completed.
     *
     * @param pWork is the number of work units just completed
     */
    public void worked(int pWork) {
        // pWork is added to the current count. Only an actual change in the model triggers a UI
        // update.
        if (aProgress.setCurrent(aProgress.getCurrent() + pWork)) {
            updateDeterminateBar();
        }
    }

    /**
     * Notifies that a subtask of the main task is beginning. Subtasks are optional; the main task
     * might not have subtasks.
     *
     * @param pName
     *            the name (or description) of the subtask
     */
    public void subTask(String pName) {
        setTaskName(pName);
    }

    /**
     * The work units done so far
     *
     * @return current work done
     */
    public int getTotalWorked() {
        return aProgress.getCurrent();
    }

    /**
     * Returns the total number of work units
     *
     * @return maximum of the progress model
     */
    public int getTotalWork() {
        return aProgress.getMax();
    }

    /**
     * Notifies that an estimate of the time left for the job is calculated and can change on each
     * call.
     *
     * @param pSecondsLeft is the time left in seconds
     */
    public void timeLeft(int pSecondsLeft) {
        if (aShowTimeLeft) {
            final String vTimeLeftStr = TimeLeftTextCreator.timeLeftToString(pSecondsLeft);
            // asyncExec is used here with a disposed check, like the other label updates.
            aDisplay.asyncExec( () -> {
                  if (!aTimeLeftLabel.isDisposed()) {
                      aTimeLeftLabel.setText(vTimeLeftStr);
                      aDialogAreaComp.layout();
                  }
            });
        }
    }
}
