/*
 * Wraps the native layer for one symbolic link at a time, tracking whether it is open and which
 * link it uses. Opening while already open is ignored. sendData and readBuffer on a closed channel
 * do nothing: sendData returns false and readBuffer returns an empty array, which MemStickDrive
 * treats as no stick present.
 */
package com.velnenor.cs.memstick.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.memstick.api.MemStickChannelOpenException;
import com.velnenor.cs.memstick.api.MemstickNative;
import com.velnenor.cs.memstick.internal.MemStickErrorCodes;

import java.io.IOException;

public class MemStickCommunicationChannel {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    private MemstickNative aNativeLayer = null;
    private boolean aOpen = false;
    private String aSymbolicLink = "";

    public MemStickCommunicationChannel(MemstickNative aNativeLayer) {
        this.aNativeLayer = aNativeLayer;
        aLogger.debug("MemStickCommunicationChannel created.");
    }

    public synchronized void open(String symbolicLink) throws MemStickChannelOpenException {
        try {
            // A second open is ignored and keeps the first link, even if a different link is
            // passed.
            if (!aOpen) {
                // The link is stored before the native open, so the error message below names the
                // link that failed. aOpen stays false when the open fails.
                aSymbolicLink = symbolicLink;
                aNativeLayer.open(aSymbolicLink);
                aOpen = true;
                aLogger.debug("MemStickCommunicationChannel opened with symbolic link: "
                        + symbolicLink);
            } else {
                aLogger.debug("Trying to open an already opened channel. Open ignored.");
            }
        } catch (IOException e) {
            String sErrorMessage = "Could not open channel to memory card with symbolic link " +
                    aSymbolicLink + ". Please make sure " + aSymbolicLink +
                    " is accessible and not opened by other applications.";
            aLogger.error(MemStickErrorCodes.EC_C1_007, sErrorMessage);
            throw new MemStickChannelOpenException(sErrorMessage);
        }
    }

    public synchronized boolean close() {
        boolean result = false;
        if (aOpen) {
            result = aNativeLayer.close(aSymbolicLink);
            // The flag is cleared even if the native close returns false. That result is only
            // passed back to the caller.
            aOpen = false;
            aLogger.debug("MemStickCommunicationChannel with symbolic link " + aSymbolicLink
                    + " closed");
        } else {
            aLogger.debug("MemStickCommunicationChannel was already closed. Close ignored.");
        }

        return result;
    }

    public synchronized boolean sendData(byte[] buffer, long baseAdress) {
        boolean result = false;
        if (!aOpen) {
            aLogger.debug("Attempt to send on a closed connection");
        } else {
            result = aNativeLayer.sendData(aSymbolicLink, buffer, baseAdress);
        }
        return result;
    }

    public synchronized byte[] readBuffer(int nbrOfBytesToRead, int timeout) throws IOException {
        // On a closed channel the result is this empty array, not null.
        byte[] buffer = {};
        if (!aOpen) {
            aLogger.debug("Attempt to read from a closed connection");
        } else {
            buffer = aNativeLayer.readBuffer(aSymbolicLink, nbrOfBytesToRead, timeout);
        }
        return buffer;
    }

    /**
     * This call needs no open channel and is not synchronized; it goes straight to the native
     * layer.
     */
    public String[] getInsertedRemovebleDiskList() {
        return aNativeLayer.getInsertedRemovebleDiskList();
    }
}
