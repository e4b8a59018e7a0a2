/*
 * Checked base exception, an IOException carrying only a message, that every other MemStick
 * exception shown here extends.
 */
package com.velnenor.cs.memstick.api;

import java.io.IOException;

/**
 * Base exception for MemoryStick problems.
 */
public class MemStickException extends IOException {

  public static final long serialVersionUID = 1L;

  public MemStickException(final String aMessage) {
    super(aMessage);
  }

}
