package com.velnenor.cs.ma3.client.emma.ui.serviceupdate;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma3.client.emma.ui.internal.EmmaUIMessages;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adapts an {@link IProgressMonitor} to a {@link ProgressMonitor}. Supports logic to show
 * percentage completed of the current download task by use of the setServiceInfo method to set the
 * current service and its progress weight.
 */
class DownloadProgressAdapter implements ProgressMonitor {

  private final IProgressMonitor aIProgress;
  private final int aTotalNbrServices;
  private int aTotalWorked;
  private String aServiceNbrStr;
  private float aSubWork;
  private int aSubWorkCompleted;
  private String aOldSubTaskStr;
  private int aServiceNbr;

  /**
   * Creates a new adapter
   * 
   * @param pIProgress IProgressMonitor to adapt to.
   * @param pTotalNbrServices Total number of services to be updated.
   */
  DownloadProgressAdapter(IProgressMonitor pIProgress, int pTotalNbrServices) {
    this.aTotalNbrServices = pTotalNbrServices;
    this.aServiceNbrStr = "";
    this.aIProgress = pIProgress;

    this.aTotalWorked = 0;
    this.aSubWork = 100f;
    pIProgress.setTaskName(EmmaUIMessages.LocalUpdateHandler_UpdatingServicesTask);
  }

  /**
   * Called once per service before its download; pTotalPercent is the service's share of the whole
   * work, so a share of 25 gives aSubWork 250 and the percentage is the worked units divided by
   * that.
   */
  void setServiceInfo(final String pServiceName, final float pTotalPercent) {
    aServiceNbr++;
    // Sub-work is scaled by 10 so that dividing completed work by it gives a percentage directly,
    // e.g. 1250 worked over 250 gives 5 percent.
    this.aSubWork = 10f * pTotalPercent;
    this.aSubWorkCompleted = 0;

    final String vServicePrefix = EmmaUIMessages.LocalUpdateHandler_ServicePrefix;
    aServiceNbrStr =
        MessageFormat.format(vServicePrefix, Integer.valueOf(aServiceNbr),
            Integer.valueOf(aTotalNbrServices));
    aServiceNbrStr = aServiceNbrStr + " " + pServiceName;
    updateSubTask();
  }

  void setSuccessful() {
    aIProgress.setTaskName(EmmaUIMessages.DownloadServices_CompletedSuccessfully);
  }

  @Override
  public void beginTask(String pName, int pTotalWork, boolean pIsCancelable) {
    // Cancelable handled through the monitor given in the constructor.
    aIProgress.beginTask(pName, pTotalWork);
  }

  @Override
  public void worked(int pWork) {
    // Zero or negative work is ignored, so the totals never go down.
    if (pWork > 0) {
      this.aTotalWorked += pWork;
      aIProgress.worked(pWork);

      this.aSubWorkCompleted += pWork;
      updateSubTask();
    }
  }

  @Override
  public int getTotalWorked() {
    return this.aTotalWorked;
  }

  @Override
  public int getTotalWork() {
    // The total is not tracked here; callers get 0 whatever was begun.
    return 0;
  }

  @Override
  public boolean isCancelable() {
    return true;
  }

  @Override
  public void setCancelable(boolean pCancelable) {
    // Can only be 'cancelable', this is determined by the monitor given in the constructor
    return;
  }

  @Override
  public boolean isCanceled() {
    return aIProgress.isCanceled();
  }

  @Override
  public void done() {
    aIProgress.done();
  }

  @Override
  public void setCanceled(boolean pIsCancelled) {
    aIProgress.setCanceled(pIsCancelled);
  }

  @Override
  public void setTaskName(String pName) {
    // The given name is ignored; the label is always rebuilt from the current service and its
    // percentage.
    updateSubTask();
  }

  @Override
  public void setWorkRemaining(int pRemainingWork) {
    // Not supported
    return;
  }

  private void updateSubTask() {
    int vPercentDone =
        Float.compare(this.aSubWork, 0f) == 0 ? 100 : Math.round((this.aSubWorkCompleted /
            this.aSubWork));
    if (vPercentDone > 100) {
      vPercentDone = 100; // Sanity check
    }
    final String vNewSubTaskStr =
        aServiceNbrStr + " " + MessageFormat.format(EmmaUIMessages.DownloadServices_PercentCompleted,
            Integer.valueOf(vPercentDone));
    // The sub task is updated only when the text changes, which avoids a UI update for every
    // worked call that leaves the rounded percentage unchanged.
    if (vNewSubTaskStr.equals(aOldSubTaskStr) == false) {
      aIProgress.subTask(vNewSubTaskStr);
      aOldSubTaskStr = vNewSubTaskStr;
    }
  }

  @Override
  public void subTask(String pName) {
    // No sub-task however handled in other methods.
    return;
  }

  @Override
  public void timeLeft(int pSecondsLeft) {
    // Not supported here
    return;
  }


}
