/*
 * Unchecked exception for data access failures, carrying a message and the underlying cause.
 */
package com.velnenor.cs.ma.fc.core.dao;

public class DataAccessException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public DataAccessException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

}
