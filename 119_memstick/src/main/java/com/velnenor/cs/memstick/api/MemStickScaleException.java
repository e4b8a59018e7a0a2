/*
 * MemStickException subtype carrying only a message, declared by MSImageLoader for a flash across
 * a mismatched MemoryStick scale.
 */
package com.velnenor.cs.memstick.api;

/**
 * MemoryStick exception when scale mismatch.
 */
public class MemStickScaleException extends MemStickException {

  private static final long serialVersionUID = 1L;

  public MemStickScaleException(final String aMessage) {
    super(aMessage);
  }

}
