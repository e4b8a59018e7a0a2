/*
 * Shows startup progress in an SWT shell as a ProgressMonitor: a description label above a stacked
 * panel that holds an indeterminate and a determinate progress bar, with blank rows above and
 * below. beginTask sets the label and then calls setWorkRemaining, which shows the determinate bar
 * for a maximum of 0 or more and the indeterminate bar otherwise. worked adds units to a running
 * total, and setProgress turns that total into a whole percentage, moving the bar only when the
 * percentage changes. done shows a please-wait text and goes back to the indeterminate bar. Bar
 * updates run on the display thread through syncExec, while setTaskName uses asyncExec and does
 * not wait.
 */
package com.velnenor.cs.ma3.client.emma.login;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.client.emma.internal.Messages;
import com.velnenor.cs.ma3.client.emma.utils.GuiUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * This class implements the progress monitor
 */
class StartupProgressComposite extends Composite implements ProgressMonitor
{
  /**
   * Total column count in the UI
   */
  private static final int COLUMN_COUNT = 3;

  /**
   * Indent value on the label and progress bars
   */
  private static final int LABEL_HORIZONTAL_INDENT = 120;

  /**
   * Visible at construction and whenever the total work is unknown.
   */
  private ProgressBar aIndeterminateProgressBar;

  /**
   * Visible after setWorkRemaining receives a maximum of 0 or more; its selection is counted in
   * work units.
   */
  private ProgressBar aDeterminateProgressBar;

  /**
   * Running total of units reported through worked; beginTask resets it to 0.
   */
  private int aProgressValue;

  /**
   * Last whole percentage seen by setProgress, kept so that repeated values skip a display-thread
   * round trip.
   */
  private int aProgressValueInPercent;

  /**
   * Maximum in work units, set by setWorkRemaining; 0 while indeterminate, which makes setProgress
   * treat progress as 0 percent.
   */
  private long aDeterminateProgressBarMaximum;

  /**
   * The label on the UI panel
   */
  private Label aProgressDescriptionLabel;

  private final Shell aShell;

  /**
   * Lives on aProgressPanel; its topControl decides which of the two bars is visible.
   */
  private StackLayout aProgressStackLayout;

  private Composite aProgressPanel;

  /**
   * Display Object
   */
  private Display aDisplay;

  /**
   * Constructor
   *
   * @param pShell
   */
  StartupProgressComposite(Shell pShell)
  {
    // Each child spans all three columns, so each one forms its own grid row.
    super(pShell, SWT.NONE);
    aShell = pShell;
    aDisplay = aShell.getDisplay();
    GridLayout vLayout = new GridLayout(COLUMN_COUNT, false);
    setLayout(vLayout);
    // The two blank rows grab the spare vertical space equally, which keeps the label and bar
    // centred between them.
    createUIPostLoginCompositeBlank();
    createUIPostLoginProgressLabel();
    createUIPostLoginProgressBar();
    createUIPostLoginCompositeBlank();
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.widgets.Composite#layout()
   */
  @Override
  public void layout()
  {
    // The label is emptied on every no-argument layout call; setTaskName calls layout(true), a
    // different overload, so its new text is kept.
    aProgressDescriptionLabel.setText("");
    super.layout();
  }

  @Override
  public void worked(int pProgress)
  {
    // setProgress receives the running total, not the increment.
    aProgressValue += pProgress;
    setProgress(aProgressValue);
  }

  @Override
  public void done()
  {
    // syncExec blocks the caller until the UI thread has run the block; the dispose check covers a
    // shell that has already been closed.
    aDisplay.syncExec(() -> {
        if (!aProgressDescriptionLabel.isDisposed()) {
          aProgressDescriptionLabel.setText(Messages.StartupProgressUIComposite_PleaseWait);
          setIndeterminate(true);
        }
      });
  }

  private void setIndeterminate(boolean pDisplayIndeterminate)
  {
    aDisplay.syncExec(() -> {
        if (!aIndeterminateProgressBar.isDisposed()) {
          if (pDisplayIndeterminate) {
            aProgressStackLayout.topControl = aIndeterminateProgressBar;
            // With the maximum at 0, later worked calls report 0 percent instead of dividing by a
            // stale maximum.
            aDeterminateProgressBarMaximum = 0;
          } else {
            aProgressStackLayout.topControl = aDeterminateProgressBar;
          }

          // The panel must be laid out again for StackLayout to show the new top control.
          aProgressPanel.layout(true);
        }
      });
  }

  @Override
  public void setWorkRemaining(int pMaximum)
  {
    aDisplay.syncExec(() -> {
        if (aDeterminateProgressBar.isDisposed()) {
          return;
        }

        // Any value of -1 or below means the total is unknown.
        if (pMaximum > -1) {
          setIndeterminate(false);

          // The selection is reset, so a new task starts the bar from empty.
          aDeterminateProgressBar.setMaximum(pMaximum);
          aDeterminateProgressBar.setSelection(0);
          // Stored for the percentage calculation in setProgress.
          aDeterminateProgressBarMaximum = pMaximum;
        } else {
          setIndeterminate(true);
        }
      });
  }

  @Override
  public void setTaskName(final String pMessage)
  {
    // Queued on the UI thread; the caller returns without waiting.
    aDisplay.asyncExec(() -> {
        aProgressDescriptionLabel.setText(pMessage);
        // Re-lays out the composite so the label is resized to fit the new text.
        layout(true);
      });
  }

  private void setProgress(final int pProgress)
  {
    boolean vUpdateProgressT = false;

    if (aDeterminateProgressBarMaximum > 0) {
      // Example: with a maximum of 200, progress 50 gives 25.0, so 25, and progress 51 gives 25.5,
      // which rounds to 26 and triggers an update.
      int vNewPercent = Math.round((float) pProgress / aDeterminateProgressBarMaximum * 100);
      if (vNewPercent != aProgressValueInPercent) {
        aProgressValueInPercent = vNewPercent;
        vUpdateProgressT = true;
      }
    } else {
      // In indeterminate mode the percentage is forced to 0, and only the first change to 0 causes
      // an update.
      if (aProgressValueInPercent != 0) {
        aProgressValueInPercent = 0;
        vUpdateProgressT = true;
      }
    }

    // only update the display when the percentage has changed
    if (vUpdateProgressT && !aDisplay.isDisposed()) {
      aDisplay.syncExec(() -> {
          if (!aDeterminateProgressBar.isDisposed()) {
            aProgressValue = pProgress;
            // The selection takes raw units because the bar's maximum was set in units too.
            aDeterminateProgressBar.setSelection(pProgress);
          }
        });
    }
  }

  /**
   * Creates the progress bar
   */
  private void createUIPostLoginProgressBar()
  {
    // Both bars are children of this panel and share one grid cell, so only the stack's top
    // control is drawn.
    aProgressPanel = new Composite(this, SWT.NONE);
    aProgressStackLayout = new StackLayout();
    aProgressPanel.setLayout(aProgressStackLayout);

    GridData vGridData = new GridData();
    // Same indent as the label, so the bar lines up under the text.
    vGridData.horizontalIndent = 170;
    vGridData.horizontalSpan = COLUMN_COUNT;
    aProgressPanel.setLayoutData(vGridData);

    aIndeterminateProgressBar = new ProgressBar(aProgressPanel, SWT.HORIZONTAL | SWT.INDETERMINATE);
    aDeterminateProgressBar = new ProgressBar(aProgressPanel, SWT.HORIZONTAL);
    // Starts indeterminate until a known total arrives through setWorkRemaining.
    aProgressStackLayout.topControl = aIndeterminateProgressBar;
  }

  /**
   * Creates the blank panel in UI
   */
  private void createUIPostLoginCompositeBlank()
  {
    Composite vPanel = new Composite(this, SWT.NONE);
    // Filling and grabbing in both directions lets this blank row absorb the spare space.
    GridData vGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    vGridData.horizontalSpan = COLUMN_COUNT;
    vPanel.setLayoutData(vGridData);
  }

  /**
   * Creates the progress description label
   */
  private void createUIPostLoginProgressLabel()
  {
    aProgressDescriptionLabel = new Label(this, SWT.NONE);
    GridData vGridData = new GridData();
    vGridData.horizontalIndent = 170;
    vGridData.horizontalSpan = COLUMN_COUNT;
    aProgressDescriptionLabel.setLayoutData(vGridData);
    // In dark mode the text is given the dark-theme foreground so it stays legible on the dark
    // background image.
    if (GuiUtil.isDarkMode()) {
      aProgressDescriptionLabel.setForeground(new Color(Display.getCurrent(), GuiUtil.getDarkForeground()));
    }
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#beginTask(java.lang.String, int, boolean)
   */
  @Override
  public void beginTask(String pName, int pTotalWork, boolean pIsCancelable)
  {
    // Resets the total before setting the maximum, so counting for the new task starts at 0.
    aProgressValue = 0;
    setTaskName(pName);
    setWorkRemaining(pTotalWork);
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#getTotalWorked()
   */
  @Override
  public int getTotalWorked()
  {
    // no-op
    return 0;
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#getTotalWork()
   */
  @Override
  public int getTotalWork()
  {
    // no-op
    return 0;
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#isCancelable()
   */
  @Override
  public boolean isCancelable()
  {
    // no-op
    return false;
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#isCanceled()
   */
  @Override
  public boolean isCanceled()
  {
    // no-op
    return false;
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#setCancelable(boolean)
   */
  @Override
  public void setCancelable(boolean pCancelable)
  {
    // no-op
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#setCanceled(boolean)
   */
  @Override
  public void setCanceled(boolean pIsCancelled)
  {
    // no-op
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#subTask(java.lang.String)
   */
  @Override
  public void subTask(String pName)
  {
    // show the sub task name as the task name
    setTaskName(pName);
  }

  /* (non-Javadoc)
   * @see com.velnenor.cs.generic.progress.ProgressMonitor#timeLeft(int)
   */
  @Override
  public void timeLeft(int pSecondsLeft)
  {
    // no-op
  }

}
