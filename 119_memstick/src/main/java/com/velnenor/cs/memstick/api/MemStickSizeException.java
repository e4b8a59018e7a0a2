package com.velnenor.cs.memstick.api;

/**
 * MemoryStick exception when memory size not match for MemoryStick.
 */
public class MemStickSizeException extends MemStickException {

  private static final long serialVersionUID = 1L;

  /**
   * Lets callers tell a size mismatch apart from other MemoryStick failures.
   */
  public MemStickSizeException(final String aMessage) {
    super(aMessage);
  }

}
