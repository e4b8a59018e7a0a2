package com.velnenor.cs.ma3.client.emma.login;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.ma.client.core.EmmaException;

/**
 * Interface for executing code just after a successful login sequence and before any view is shown.
 *
 */
public interface PostLoginSequence {

  /**
   * Run the post login sequence.
   *
   * @param pMonitor The progress monitor.
   * @throws EmmaException when not possible to execute the post login sequence.
   */
  void runPostLoginSequence(ProgressMonitor pMonitor) throws EmmaException;
}
