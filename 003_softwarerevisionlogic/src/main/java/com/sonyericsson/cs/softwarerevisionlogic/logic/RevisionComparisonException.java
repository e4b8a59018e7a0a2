/*
 * Checked exception thrown by the logic classes when two revisions cannot be compared; it carries
 * only a message.
 */
package com.sonyericsson.cs.softwarerevisionlogic.logic;

public class RevisionComparisonException extends Exception {

  private static final long serialVersionUID = 1L;

  public RevisionComparisonException(String pMessage) {
    super(pMessage);
  }
}
