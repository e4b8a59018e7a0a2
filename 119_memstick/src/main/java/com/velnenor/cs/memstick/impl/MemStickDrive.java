/*
 * Represents one removable drive by its symbolic link and reads its boot sector once, at
 * construction, to learn its size and sector count. The constructor requires a channel, reads one
 * block through it, and picks the FAT12/16 or FAT32 parser from that block. Every other path
 * throws, so aFATBootStructure is set once construction returns. open and close forward to the
 * channel and track their own open flag, and write sends a buffer at the given base address.
 */
package com.velnenor.cs.memstick.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.memstick.api.FATBootStructureException;
import com.velnenor.cs.memstick.api.MemStickChannelOpenException;
import com.velnenor.cs.memstick.api.MemStickException;
import com.velnenor.cs.memstick.api.MemStickNotPresentException;
import com.velnenor.cs.memstick.internal.MemStickErrorCodes;

import java.io.IOException;

public class MemStickDrive {
    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Timeout passed to the channel's readBuffer for the boot-sector read.
     */
    static final int DRIVE_ACCESS_TIMEOUT = 15000;
    private String aSymbolicLink = "";
    private MemStickCommunicationChannel aMemStickCommunicationChannel = null;
    private boolean aIsOpen = false;
    private FATBootStructure aFATBootStructure = null;

    public MemStickDrive(String _symbolicLink,
            MemStickCommunicationChannel memStickCommunicationChannel)
            throws MemStickException, IOException,
            FATBootStructureException, MemStickChannelOpenException, MemStickNotPresentException {

        aLogger.debug("Creating MemStickDrive with symbolic link: " + _symbolicLink);
        aSymbolicLink = _symbolicLink;

        // The channel check and the boot-sector read run under the drive's lock, so no other
        // synchronized call on this drive can run before aFATBootStructure is set.
        synchronized (this) {
            if (memStickCommunicationChannel != null) {
                aMemStickCommunicationChannel = memStickCommunicationChannel;
            } else {
                String sErrorMessage =
                        "Create MemStickDrive failed. No communication channel set.";
                aLogger.error(MemStickErrorCodes.EC_C1_005, sErrorMessage);
                throw new MemStickException(sErrorMessage);
            }
            updateInternal();
        }
    }

    /**
     * Opens the communication channel to the drive.
     *
     * @throws MemStickChannelOpenException
     */
    public synchronized void open() throws MemStickChannelOpenException {
        // Opening twice is a no-op here, and the channel ignores repeated opens as well.
        if (!aIsOpen) {
            aMemStickCommunicationChannel.open(aSymbolicLink);
            aIsOpen = true;
        }
    }

    /**
     * Closes the communication channel to the drive.
     *
     * @return true if the drive is still open, false otherwise.
     */
    public synchronized boolean close() {
        if (aIsOpen) {
            // The channel returns the native close result. True clears the flag; false leaves the
            // drive marked open, and that state is returned.
            aIsOpen = !aMemStickCommunicationChannel.close();
        }
        return aIsOpen;
    }

    /*
     * Note: write is not synchronized.
     */
    public boolean write(byte[] buffer, long baseAddress) {
        // The channel's sendData is synchronized on the channel, so concurrent writes are
        // serialized there. It returns false if the channel is closed.
        return aMemStickCommunicationChannel.sendData(buffer, baseAddress);
    }

    public synchronized long getMemStickSize() {
        // Both size getters read the boot structure parsed in the constructor, so they reflect the
        // sector as it was read then.
        return aFATBootStructure.getTotalImageSizeInBytes();
    }

    public synchronized long getTotalNbrOfSectors() {
        return aFATBootStructure.getTotalNbrOfSectors();
    }

    public String getSymbolicLink() {
        return aSymbolicLink;
    }

    private void updateInternal() throws IOException, FATBootStructureException,
            MemStickException, MemStickChannelOpenException,
            MemStickNotPresentException {
        try {
            byte[] PBRSector = readPBRSector();
            // if PBRSector has zero length we assume that there is no
            // MemoryStick inserted.
            if ((PBRSector == null) || (PBRSector.length == 0)) {
                String sErrorMessage =
                        "Could not read PBR sector from memory stick with symbolic link "
                                + aSymbolicLink;
                aLogger.error(MemStickErrorCodes.EC_C1_00D, sErrorMessage);
                throw new MemStickNotPresentException(sErrorMessage);
            } else {
                // Only the 1216 and 32 types are accepted; any other value from getFATType ends in
                // MemStickException. Each parser throws FATBootStructureException if the block is
                // too short for its layout.
                switch (MemStickImage.getFATType(PBRSector)) {
                    case FATBootStructure.BOOT_STRUCTURE_TYPE_1216:
                        aFATBootStructure = new FATBootStructure1216(PBRSector);
                        break;
                    case FATBootStructure.BOOT_STRUCTURE_TYPE_32:
                        aFATBootStructure = new FATBootStructure32(PBRSector);
                        break;
                    default:
                        String str =
                                "Could not get FAT type from memory stick with symbolic link "
                                        + aSymbolicLink;
                        aLogger.error(MemStickErrorCodes.EC_C1_006, str);
                        throw new MemStickException(str);
                }
            }
        } catch (FATBootStructureException fex) {
            String sErrorMessage = "PBR sector from memory stick with symbolic link "
                    + aSymbolicLink + " has not a valid boot sector";
            aLogger.error(MemStickErrorCodes.EC_C1_008, sErrorMessage);

            // Re-throw exception
            throw fex;
        }
    }

    /**
     * Reads the PBR sector and returns it. The interface is closed again if it
     * was not open before.
     *
     * @return PBRSector.
     * @throws MemStickChannelOpenException
     * @throws IOException
     *
     */
    private byte[] readPBRSector() throws MemStickChannelOpenException, IOException {
        boolean needOpenAndCloseOperationOfMS;
        byte[] PBRSector = null;
        // Remembers whether the drive was already open, so the finally block closes only a drive
        // this method opened itself. During construction aIsOpen is still false, so the drive is
        // always closed again.
        if (aIsOpen) {
            needOpenAndCloseOperationOfMS = false;
        } else {
            needOpenAndCloseOperationOfMS = true;
        }
        try {
            open();
            // Reads one MEM_STICK_BLOCK_SIZE block, which the constructor then parses as the boot
            // sector.
            PBRSector = aMemStickCommunicationChannel.readBuffer(MemStickImage.MEM_STICK_BLOCK_SIZE
                    , DRIVE_ACCESS_TIMEOUT);
        } finally {
            if (needOpenAndCloseOperationOfMS) {
                close();
            }
        }
        return PBRSector;
    }
}
