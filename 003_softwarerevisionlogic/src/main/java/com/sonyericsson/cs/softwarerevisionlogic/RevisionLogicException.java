/*
 * Checked exception from the public comparison entry point, which keeps the underlying comparison
 * failure as its cause when it wraps one.
 */
package com.sonyericsson.cs.softwarerevisionlogic;

public class RevisionLogicException extends Exception {

  private static final long serialVersionUID = 1L;

  public RevisionLogicException(String pMessage) {
    super(pMessage);
  }

  public RevisionLogicException(String pMessage, Exception pEx) {
    super(pMessage, pEx);
  }
}
