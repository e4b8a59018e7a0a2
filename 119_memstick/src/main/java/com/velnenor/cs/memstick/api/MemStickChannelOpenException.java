package com.velnenor.cs.memstick.api;

/**
 * MemoryStick exception when problems with open channel.
 */
public class MemStickChannelOpenException extends MemStickException {

  private static final long serialVersionUID = 1L;

  /**
   * Narrows MemStickException so callers can react to a channel failure separately.
   */
  public MemStickChannelOpenException(final String aMessage) {
    super(aMessage);
  }

}
