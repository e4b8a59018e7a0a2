package com.velnenor.cs.device.io.a2.protocol.communication;

import com.velnenor.cs.device.io.a2.protocol.command.Message;

/**
 * The base for control (CMP) messages. Every CMP message passes 0x01 to Message, and its own code
 * is sent as the first byte.
 */
abstract class CMPMessage extends Message {

  private byte aMessageCode;

  protected CMPMessage(byte cmpMessageCode) {
      super((byte) 0x01);
      aMessageCode = cmpMessageCode;
  }

  public byte getMessageCode() {
      return aMessageCode;
  }

  @Override
  public byte[] toByteArray() {
      byte[] data = getData();
      // The extra byte holds the message code ahead of the message data. For example, 4 data bytes
      // serialize to 5 bytes.
      byte[] combined = new byte[1 + data.length];

      combined[0] = getMessageCode();

      System.arraycopy(data, 0, combined, 1, data.length);

      return combined;
  }

  /**
   * The message-specific data of the CMP message. Should not include the
   * initial CMP message code byte, that is added by toByteArray().
   *
   * @return The message-specific data of the CMP message.
   */
  abstract byte[] getData();
}
