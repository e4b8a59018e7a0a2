package com.velnenor.cs.memstick.api;

/**
 * MemoryStick exception when problem with MemoryStick content.
 */
public class MemStickContentException extends MemStickException {

  private static final long serialVersionUID = 1L;

  /**
   * Narrows MemStickException so callers can react to content problems separately.
   */
  public MemStickContentException(final String aMessage) {
    super(aMessage);
  }

}
