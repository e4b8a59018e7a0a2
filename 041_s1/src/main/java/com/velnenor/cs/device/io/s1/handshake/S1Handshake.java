package com.velnenor.cs.device.io.s1.handshake;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.handshake.DeviceHandshakeResult;
import com.velnenor.cs.device.io.generic.handshake.GenericHandshake;
import com.velnenor.cs.device.io.generic.identification.IdentificationRunner;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.ma.fc.device.channel.StreamingChannel;

import java.io.IOException;
import java.util.Arrays;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class S1Handshake implements GenericHandshake {

  // SETUP ********************************************************************

  private static LoggerInterface aLogger = LoggingHandler.createLogger();

  // ==========================================================================
  // Define constants

  private static final int S1_READ_TIMEOUT = 10000;

  private static final String[] S1_BCM23550_EROMS = { "1286-0320", "1286-9707" };

  private S1Protocol aS1Protocol;

  // ==========================================================================
  // Define the start bytes sequence as a byte array

  private static final byte[] S1_START = new byte[] { 0, 0, 1, 0, 0, 0, 1 };

  // CONSTRUCTOR **************************************************************

  public S1Handshake() {
    BundleContext vBundleContext =
        FrameworkUtil.getBundle(getClass()).getBundleContext();

    ProtocolServiceUtility vUtility = new ProtocolServiceUtility(vBundleContext);
    aS1Protocol = vUtility.getProtocolService(
        "PROTOCOL_S1",
        S1Protocol.class);
  }

  // ==========================================================================
  // S1 handshake

  @Override
  public DeviceHandshakeResult performHandshake(final GenericChannel pChannel)
      throws IOException 
  {
    aLogger.info("Performing S1 handshake");

    StreamingChannel vStreamingChannel = pChannel.getSubChannel(StreamingChannel.class);
    //read with timeout to not block forever if handshake does not complete (until identification are tried)
    vStreamingChannel.setReadTimeout(S1_READ_TIMEOUT);
    try {
      // Read bytes from device until the 7 first bytes of the response is met
      byte[] vFirstBytes = new byte[7];
      // Slides a 7-byte window over the stream until it equals S1_START, so any bytes that come
      // before the start sequence are skipped. The window starts all zero and must still fill with
      // real bytes before it can match.
      while (!Arrays.equals(vFirstBytes, S1_START)) {
        // Shift the bytes array left
        vFirstBytes[0] = vFirstBytes[1];
        vFirstBytes[1] = vFirstBytes[2];
        vFirstBytes[2] = vFirstBytes[3];
        vFirstBytes[3] = vFirstBytes[4];
        vFirstBytes[4] = vFirstBytes[5];
        vFirstBytes[5] = vFirstBytes[6];

        // And insert the next byte from the channel in the last slot
        byte[] vBytesAsByteArray = vStreamingChannel.readBytes(1);
        // Each read waits at most S1_READ_TIMEOUT ms, so a device that never sends the start
        // sequence ends the loop with an exception rather than blocking forever.
        vFirstBytes[6] = vBytesAsByteArray[0];
      }
      aLogger.info("S1 handshake first 7 bytes verified");

      // The next 4 bytes give the length of the version response
      byte[] vDataLengthAsBytes = vStreamingChannel.readBytes(4);
      // The length is decoded from 4 bytes; the false flag is passed through to ByteUtils
      // unchanged. The value sets how many bytes are read below.
      int vDataLength = ByteUtils.bytesToInt(vDataLengthAsBytes, false);
      aLogger.info("Read length of Version response: " + vDataLength);

      // Read remaining header bytes
      vStreamingChannel.readBytes(5);
      aLogger.info("Remainig 5 headerbytes read");

      // Read the version response data
      // After this we have emptied the first version response
      vStreamingChannel.readBytes(vDataLength);
      aLogger.info("S1 handshake first version response read");

      // We need to send a new version request in order to empty the flow
      // The new version response bytes will be cached
      aS1Protocol.getFreshVersionResponseBytes(pChannel);
      aLogger.info("S1 version response emptied");

      // Retrieve the Erom version, used to select the identification service
      String vErom = aS1Protocol.getEromVersion(pChannel);
      aLogger.info("S1 handshake Erom received: " + vErom);

      // Get the Identification service that will be used
      BundleContext vBundleContext =
          FrameworkUtil.getBundle(getClass()).getBundleContext();
      IdentificationServiceUtility vIdentificationUtility = new IdentificationServiceUtility(vBundleContext);
      String vS1Identification = "IDENTIFICATION_S1";
      //check if it is a BCM23550 identifier
      if (isBCM23550(vErom)) {
        vS1Identification = "IDENTIFICATION_S1_BCM23550";
      }
      IdentificationRunner vIdentification = vIdentificationUtility.getIdentificationService(vS1Identification);

      return new DeviceHandshakeResult(vIdentification);

    }
    catch (Exception pEx) {
      aLogger.info("Exception during S1 handshake: " + pEx.getMessage());
      throw new IOException(pEx);
    }
  }
  
  /**
   * Check if Erom it from BCM23550 platform
   *  
   * @param pErom
   * @return true erom belong to BCM23550, other false
   */
  private boolean isBCM23550(String pErom) {    
    // This is a substring match, so an EROM string that holds either id anywhere in it counts as
    // BCM23550. A null pErom throws here.
    for (int vI = 0; vI < S1_BCM23550_EROMS.length; vI++) {
      if (pErom.indexOf(S1_BCM23550_EROMS[vI]) != -1) {
        return true;
      }
    }
    return false;
  }
}
