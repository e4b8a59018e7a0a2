package com.velnenor.cs.device.io.s1.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.s1.protocol.communication.requests.ValidateSINHeaderRequest;
import com.velnenor.cs.device.io.s1.protocol.logging.S1ProtocolErrorCodes;
import com.velnenor.cs.generic.array.ArrayUtils;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.generic.stream.StreamUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contains methods to send a SIN file to the S1.
 */
class SinFileSender {

   private static LoggerInterface aLogger
      = LoggingHandler.createLogger();

   private static long MAXIMUM_HEADER_LENGTH = 1000000;

   private SinFileSender() {
   }

   /**
    * Sends a SIN file to the S1. First the header, then the payload.
    * 
    * @param pChannel
    *           Channel used to send against the S1.
    * @param pCommunicationHelper
    *           The helper that communicates with the S1.
    * @param pInputStream
    *           The SIN file to send.
    * @param pTimeout
    *           Timeout for sending/receiving packets.
    * @param pSeparateHeaderAndPayload
    *           Whether or not the header and payload sections should be
    *           separated.
    * @throws IOException
    *            If communication with the phone fails.
    */
   protected static void sendFile(GenericChannel pChannel,
         S1CommunicationHelper pCommunicationHelper, InputStream pInputStream,
         int pTimeout, boolean pSeparateHeaderAndPayload)
      throws IOException {
      // The header must be validated by the phone before any payload is streamed; the payload is
      // read from the same stream position that follows the header.
      sendAndVerifyHeader(pChannel, pCommunicationHelper, pInputStream,
         pTimeout);
      sendPayload(pChannel, pCommunicationHelper, pInputStream, pTimeout,
         pSeparateHeaderAndPayload);
      aLogger.info("SIN file successfully sent.");
   }

   /**
    * Reads next header and checks if the phone accepts it.
    */
   private static void sendAndVerifyHeader(GenericChannel pChannel,
         S1CommunicationHelper pCommunicationHelper, InputStream pInputStream,
         int pTimeout)
      throws IOException {
      aLogger.debug("Parsing SIN file header...");
      byte[] vHeader = readNextHeader(pInputStream);
      aLogger.debug("Found a header with version " + vHeader[0]
         + ", length " + vHeader.length + ".");
      checkIfPhoneAcceptsHeader(pChannel, pCommunicationHelper, vHeader,
         pTimeout);
   }

   /**
    * Sends an S1 request with the header and parses response.
    */
   private static void checkIfPhoneAcceptsHeader(GenericChannel pChannel,
         S1CommunicationHelper pCommunicationHelper, byte[] pHeader,
         int pTimeout)
      throws IOException {
      aLogger.debug("Checking if phone accepts header...");
      pCommunicationHelper.sendRequest(pChannel,
         new ValidateSINHeaderRequest(pHeader), pTimeout);
      // Waits for the reply to the header validation request; a rejection is expected to surface
      // as an exception from the helper.
      pCommunicationHelper.receiveResponse(pChannel, 5,
         pTimeout);
      aLogger.debug("Phone accepts header.");
   }

   /**
    * Reads the next header from the input stream.
    */
   private static byte[] readNextHeader(InputStream pIn) throws IOException {
      // The first byte selects the static header size; read() returns -1 at end of stream, which
      // casts to 0xFF and is rejected below as an unsupported version.
      byte vVersion = (byte)pIn.read(); // The SIN format version.

      int vStaticHeaderLength; // The part of the header that is the same
                               // between versions.
      switch (vVersion) {
         case 0x01:
         case 0x02:
            vStaticHeaderLength = 6;
            break;
         case 0x03:
            vStaticHeaderLength = 8;
            break;
         default:
            throw new ProtocolException("Unsupported SIN version: "
               + vVersion);
      }
      byte[] vStaticPartOfHeader = new byte[vStaticHeaderLength];
      vStaticPartOfHeader[0] = vVersion;

      // Individual reads do not detect end of stream here; a -1 becomes 0xFF in the header rather
      // than an error.
      for (int vI = 1; vI < vStaticHeaderLength; vI++) {
         vStaticPartOfHeader[vI] = (byte)pIn.read();
      }

      byte[] vHeaderLengthBytes = new byte[4];
      // The last four bytes of the static part hold the total header length: bytes 2..5 for
      // versions 1 and 2, bytes 4..7 for version 3.
      System.arraycopy(vStaticPartOfHeader, vStaticHeaderLength - 4,
         vHeaderLengthBytes, 0, 4);
      // Masking with 0xFFFFFFFFL treats the 32-bit value as unsigned, so a length such as
      // 0x80000000 becomes 2147483648 and is caught by the maximum check instead of going
      // negative.
      long vHeaderLength = ByteUtils.bytesToInt(
         ByteUtils.getSubByteArray(vHeaderLengthBytes, 0,
            vHeaderLengthBytes.length), false) & 0xFFFFFFFFL;

      // This bound keeps the later int cast and array allocation small; any length above one
      // million bytes is refused before anything is allocated.
      if (vHeaderLength > MAXIMUM_HEADER_LENGTH) {
         String vMessage = "Header too long, "
            + vHeaderLength + " bytes, only accepting headers up to "
            + MAXIMUM_HEADER_LENGTH + " bytes.";
         aLogger.warn(S1ProtocolErrorCodes.EC_F6_002, "S1 protocol violation: " + vMessage);
         throw new ProtocolException(vMessage);
      }

      // The declared length includes the static part, so it cannot be shorter than that; a smaller
      // value would give a negative array size below.
      if (vHeaderLength < (long)vStaticHeaderLength) {
         String vMessage = "Header length too small, "
            + vHeaderLength + " bytes, must be at least "
            + vStaticHeaderLength + " bytes.";
         aLogger.warn(S1ProtocolErrorCodes.EC_F6_003, "S1 protocol violation: " + vMessage);
         throw new ProtocolException(vMessage);
      }

      // Safe to narrow to int because the checks above limit the value to
      // 0..MAXIMUM_HEADER_LENGTH. For example, length 1000 with version 3 leaves 992 bytes to
      // read.
      int vDynamicHeaderLength
         = (int)(vHeaderLength - (long)vStaticHeaderLength);
      // The variable length part of the header.
      byte[] vDynamicPartOfHeader = new byte[vDynamicHeaderLength];

      int vBytesRead = StreamUtils.fillArray(pIn, vDynamicPartOfHeader);
      // A short read means the stream ended inside the header, which is reported as a protocol
      // violation rather than sending a truncated header.
      if (vBytesRead != vDynamicHeaderLength) {
         String vMessage = "EOF received when reading loader header (dynamic length part).";
         aLogger.warn(S1ProtocolErrorCodes.EC_F6_004, "S1 protocol violation: " + vMessage);
         throw new ProtocolException(vMessage);
      }

      return ArrayUtils.concatenateByteArrays(vStaticPartOfHeader,
         vDynamicPartOfHeader);
   }

   /**
    * Sends the payload of a SIN file to the phone.
    */
   private static void sendPayload(GenericChannel pChannel,
         S1CommunicationHelper pCommunicationHelper, InputStream pInputStream,
         int pTimeout, boolean pSeparateHeaderAndPayload)
      throws IOException {
      aLogger.debug("Sending SIN file payload...");
      pCommunicationHelper.streamFileToPhone(pChannel, pInputStream,
         pTimeout, pSeparateHeaderAndPayload);
      aLogger.debug("...last packet...");
      // The final response confirms the phone received the whole payload.
      pCommunicationHelper.receiveResponse(pChannel, 6,
         pTimeout);

      aLogger.debug("SIN file payload sent OK.");

   }

}
