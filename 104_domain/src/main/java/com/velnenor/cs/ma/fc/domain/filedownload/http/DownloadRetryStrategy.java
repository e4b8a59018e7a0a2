package com.velnenor.cs.ma.fc.domain.filedownload.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * A Retry strategy is used to control how many times the downloading of files may be retried before finally failing.
 * This class keeps track of number of attempts during a specified period of time.
 * </p>
 */
public class DownloadRetryStrategy {

  /** List of the timestamps of downloading errors. */
  private final List<Long> aFailureTimes;

  /** Number of retry attempts that are allowed in aRecoveryPeriodLength. */
  private final int aAttemptsInRecoveryPeriod;

  /**
   * Time in milliseconds, during which aAttemptsInRecoveryPeriod is compared with the number of failures during this
   * period.
   */
  private final long aRecoveryPeriodLength;

  /** Time in ms to wait before doing a download retry. */
  private final long aInitialDelay;

  /** Keeps track of the total number of errors received. */
  private int aTotalErrors;

  /**
   * Constructor, which takes parameters to control how many times the download may be independently retried.
   *
   * @param pAttemptsInRecoveryPeriod number of retry attempts that allowed in the {@link #aRecoveryPeriodLength}.
   * @param pRecoveryPeriodLength time in milliseconds, during which aAttemptsInRecoveryPeriod is compared with the
   * number of failures during this period.
   * @param pInitialRetryDelay Time in ms to wait before doing a download retry.
   */
  public DownloadRetryStrategy(int pAttemptsInRecoveryPeriod, long pRecoveryPeriodLength,
      long pInitialRetryDelay) {
    aAttemptsInRecoveryPeriod = pAttemptsInRecoveryPeriod;
    aRecoveryPeriodLength = pRecoveryPeriodLength;
    aInitialDelay = pInitialRetryDelay;
    aFailureTimes = new ArrayList<Long>();
  }

  /**
   * Checks whether a new download retry is allowed or if too many attempts have been made during the current recovery
   * period.
   *
   * @return is a new retry allowed.
   */
  boolean isNewRetryAllowed() {
    // Counts every call as an error, even when the retry is then refused.
    increaseTotalNbrErrors();
    Long vNow = Long.valueOf(System.currentTimeMillis());
    Long vClearTime = Long.valueOf(vNow.longValue() - aRecoveryPeriodLength);

    // Remove all fail timestamps that are outside the recovery period
    Iterator<Long> vFailureIt = aFailureTimes.iterator();
    while (vFailureIt.hasNext()) {
      // Timestamps older than one recovery period before now are dropped; only failures inside the
      // window count against the limit.
      if (vFailureIt.next().longValue() < vClearTime.longValue()) {
        vFailureIt.remove();
      }
    }

    // Equality, not >=: with a limit of 0 the list stays empty and retries are always allowed; a
    // negative limit allows them all.
    if (aFailureTimes.size() == aAttemptsInRecoveryPeriod) {
      return false;
    }
    aFailureTimes.add(vNow);

    return true;
  }

  /**
   * Returns the amount of time to wait before doing the next retry.
   *
   * @return the time to wait in milliseconds.
   */
  long getTimeToWait() {
    // Grows linearly with the total error count and is capped at four times the start delay; for
    // example, with 1000 ms the waits are 1000, 2000, 3000, 4000, 4000...
    return Math.min(aInitialDelay * getTotalNbrErrors(), aInitialDelay * 4);
  }

  /**
   * Returns the total number of errors that this object has recorded.
   *
   * @return the total number of errors.
   */
  public synchronized int getTotalNbrErrors() {
    return aTotalErrors;
  }

  /**
   * Increments the total number of errors recorded by this object.
   */
  public synchronized void increaseTotalNbrErrors() {
    ++aTotalErrors;
  }
}
