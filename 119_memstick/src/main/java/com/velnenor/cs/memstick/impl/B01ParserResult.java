/*
 * Value pair returned by B01Parser.parseB01Data: the count of unparsed bytes moved to the input
 * buffer's start, and the count of payload bytes written to the output buffer.
 */
package com.velnenor.cs.memstick.impl;

public class B01ParserResult {
  private int aNbrOfBytesLeft = 0;
  private int aNbrOfBytesParsed = 0;

  public B01ParserResult(final int aNbrOfBytesLeft, final int aNbrOfBytesParsed) {
    this.aNbrOfBytesLeft = aNbrOfBytesLeft;
    this.aNbrOfBytesParsed = aNbrOfBytesParsed;
  }

  public int getNbrOfBytesLeft() {
    return this.aNbrOfBytesLeft;
  }

  public int getNbrOfBytesParsed() {
    return this.aNbrOfBytesParsed;
  }
}
