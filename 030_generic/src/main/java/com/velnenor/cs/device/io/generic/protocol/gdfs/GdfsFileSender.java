package com.velnenor.cs.device.io.generic.protocol.gdfs;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.protocol.ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a gdfs file using a protocol handler
 * 
 */
public class GdfsFileSender {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     *
     * @param pGDFSFileSendingProtocol
     *            the protocol to send gdfs file
     * @param pChannel
     *            channel used for writing to device
     * @param pFileInputStream
     *            input stream
     * @param pArea
     *            area gdfs file is to be saved in
     * @return true if file has been successfully sent, false otherwise
     * @throws ProtocolException
     *             if the area is not a known gdfs area
     */
    public boolean sendGdfFile(GDFSFileSendingProtocol pGDFSFileSendingProtocol, GenericChannel pChannel,  InputStream pFileInputStream, String pArea) throws ProtocolException {

        int vPartion;
        // The area names are matched case-insensitively and map to partition 1 or 2.
        if ("accessGDFS".equalsIgnoreCase(pArea)) {
            vPartion = 1;
        } else if ("applicationGDFS".equalsIgnoreCase(pArea)) {
            vPartion = 2;
        } else {
            aLogger.warn(ProtocolErrorCodes.EC_F4_004, "Incorrect script. No GDFS area set.");
            // An unknown area is rejected before the stream is read.
            throw new ProtocolException("Script error code: -23");
        }
        GdfsUnit[] vUnitsToWrite;
        // The whole file is parsed before any unit is written, so a malformed file writes nothing.
        try {
            GdfsFileParser vParser = new GdfsFileParser(pFileInputStream);
            //Parsing the gdfs file
            vUnitsToWrite = vParser.parseFile();
            //writing the gdfs units to the device
            for (int vI = 0; vI < vUnitsToWrite.length; vI++) {
                // Units are written in file order, and a failure partway leaves the earlier units
                // already written.
                pGDFSFileSendingProtocol.writeGdfsUnit(pChannel, vPartion, vUnitsToWrite[vI]);
            }
            return true;
        } catch (IOException pEx) {
            aLogger.error(ProtocolErrorCodes.EC_F4_005, "Incorrect GDFS file, io exception.", pEx);
            return false;
        }
    }
}
