package com.velnenor.cs.memstick.api;

/**
 * MemoryStick exception when MemoryStick not present on the bus.
 */
public class MemStickNotPresentException extends MemStickException {

  private static final long serialVersionUID = 1L;

  /**
   * Lets callers tell an absent stick apart from other MemoryStick failures.
   */
  public MemStickNotPresentException(final String aMessage) {
    super(aMessage);
  }

}
