package com.velnenor.cs.memstick.api;

import java.io.IOException;

/**
 * Exception used when something is wrong with an FAT / FAT32 boot sector.
 */
public class FATBootStructureException extends IOException {

  /**
   * The fixed value keeps serialized instances compatible while the class shape stays the same.
   */
  private static final long serialVersionUID = -6716766175967870342L;

  /**
   * Exception used when something is wrong with an FAT / FAT32 boot sector.
   * 
   * @param aMessage
   *          the message about the wrong.
   */
  public FATBootStructureException(final String aMessage) {
    // Extends IOException so callers that already handle I/O failures catch boot sector errors
    // too.
    super(aMessage);
  }

}
