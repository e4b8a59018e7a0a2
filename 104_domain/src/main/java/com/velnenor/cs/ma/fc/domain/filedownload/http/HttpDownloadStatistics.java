package com.velnenor.cs.ma.fc.domain.filedownload.http;

import com.sonyericsson.cs.ma3.common.data.serviceclient.ClientEvent;
import com.velnenor.cs.ma.fc.domain.statistics.ClientEventProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class HttpDownloadStatistics implements ClientEventProvider {

  private long aTotalBytes = 0L;
  private long aTotalTime = 0L;

  private int aNbrRetries;
  private int aFailedDownloads;

  /**
   * This is the maximum length of stack traces returned by {@link #getStackTrace(Throwable)}.
   */
  public static final int MAX_STACK_TRACE_LENGTH = 3800;

  /**
   * A file has been downloaded.
   * Update the download statistics.
   *
   * @param pBytes The number of bytes downloaded.
   * @param pDuration The duration in milliseconds.
   * @param pNbrAttempts The number of attempts. Always 1 or more.
   */
  synchronized void downloaded(long pBytes,
      long pDuration,
      int pNbrAttempts) {
    aTotalBytes += pBytes;
    aTotalTime += pDuration;

    if (pNbrAttempts > 1) {
      aNbrRetries += (pNbrAttempts - 1);
    }
  }

  /**
   * Convenience method that increases the number of failed downloads.
   */
  public synchronized void downloadFailed() {
    ++aFailedDownloads;
  }

  /**
   * Convenience method that generates a stack trace string from a Throwable object.
   *
   * @param pThrowable The object whose stack trace will be generated.
   * @return Stack trace string
   */
  static String getStackTrace(Throwable pThrowable) {
    StringWriter vStringWriter = new StringWriter();
    PrintWriter vPrintWriter = new PrintWriter(vStringWriter, true);
    pThrowable.printStackTrace(vPrintWriter);
    String vStackTrace = vStringWriter.getBuffer().toString();
    // Cut to 3800 characters, which can split a line of the trace.
    if (vStackTrace.length() > MAX_STACK_TRACE_LENGTH) {
      vStackTrace = vStackTrace.substring(0, MAX_STACK_TRACE_LENGTH);
    }
    return vStackTrace;
  }

  /**
   * Returns the current average download speed, calculated from all downloads.
   *
   * @return The speed, in bytes/s
   */
  synchronized long getAverageDownloadSpeed() {
    // Returns 0 until more than 1,000,000 bytes have been seen. The bytes times 1000, over
    // milliseconds, gives bytes per second; for example, 2,000,000 bytes in 4000 ms gives 500,000.
    if (aTotalBytes > 1000000 && aTotalTime > 0) {
      return Math.round(((double) (aTotalBytes * 1000)) / aTotalTime);
    }
    return 0;
  }

  /**
   * Clears all internal data.
   */
  synchronized void clear() {
    aTotalBytes = 0;
    aTotalTime = 0;
    aNbrRetries = 0;
    aFailedDownloads = 0;
  }

  /**
   * The statistics as client events: the average download speed, the retries and the failed
   * downloads.
   *
   * @return The events, all with the current time.
   */
  @Override
  public synchronized List<ClientEvent> getClientEvents() {
    long vNow = System.currentTimeMillis();
    List<ClientEvent> vEvents = new ArrayList<>();
    vEvents.add(new ClientEvent("downloadStatistics", "averageSpeed", String.valueOf(getAverageDownloadSpeed()), vNow));
    vEvents.add(new ClientEvent("downloadStatistics", "retries", String.valueOf(aNbrRetries), vNow));
    vEvents.add(new ClientEvent("downloadStatistics", "failedDownloads", String.valueOf(aFailedDownloads), vNow));
    return vEvents;
  }

  @Override
  public String toString() {
    return "TotalDownloadCounter [" + aTotalBytes + " bytes, " + aTotalTime + "ms, " + aNbrRetries + " retries, " +
        aFailedDownloads + " failed downloads]";
  }

}
