/*
 * Writes a FAT image from an input stream onto a removable drive addressed by its Windows drive
 * letter. flashMemoryStick reads the drive's boot sector through MemStickDrive and checks that the
 * image content fits. It may then shrink the image by whole clusters to match the drive, checks
 * the resulting size, and streams the image to the drive in 320 KB chunks. Once created, the image
 * is closed on every path, and the drive is closed after the download whether it succeeds or
 * fails.
 */
package com.velnenor.cs.memstick.impl;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.memstick.api.FATBootStructureException;
import com.velnenor.cs.memstick.api.MSImageLoader;
import com.velnenor.cs.memstick.api.MemStickChannelOpenException;
import com.velnenor.cs.memstick.api.MemStickContentException;
import com.velnenor.cs.memstick.api.MemStickException;
import com.velnenor.cs.memstick.api.MemStickNotPresentException;
import com.velnenor.cs.memstick.api.MemStickScaleException;
import com.velnenor.cs.memstick.api.MemStickSizeException;
import com.velnenor.cs.memstick.api.MemstickNative;
import com.velnenor.cs.memstick.internal.MemStickErrorCodes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class MSImageLoaderImpl implements MSImageLoader {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();
    // Buffer is 320kByte
    private static final int BUFFER_SIZE = 327680;
    private MemstickNative aNativeLayer = null;

    public MSImageLoaderImpl(MemstickNative nativeLayer) {
        aNativeLayer = nativeLayer;
    }

    @Override
    public String[] getRemovableDriveList() {
        // Empty strings in the native list are dropped, and the remaining entries keep their
        // native order.
        String[] availableRemovableDrives =
                aNativeLayer.getInsertedRemovebleDiskList();

        Vector<String> availableDrives = new Vector<String>();
        for (String mDrive : availableRemovableDrives) {
            if (!"".equalsIgnoreCase(mDrive)) {
                availableDrives.add(mDrive);
            }
        }

        return availableDrives.toArray(new String[availableDrives.size()]);
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.cs.memstick.api.MSImageLoader#flashMemoryStick(java
     * .io.InputStream, long, char)
     */
    @Override
    public void flashMemoryStick(InputStream image, long imageSize, char windowsDriveLetter) throws
            IOException, MemStickException, FATBootStructureException,
            MemStickChannelOpenException, MemStickContentException,
            MemStickSizeException, MemStickScaleException, MemStickNotPresentException {
        MemStickImage mImage = null;

        try {
            // Building the drive already opens the channel, reads the boot sector and closes it
            // again. A missing stick or a bad boot sector therefore fails here, before the image
            // is touched.
            MemStickDrive drive = new MemStickDrive(getSymbolicLink(windowsDriveLetter),
                    new MemStickCommunicationChannel(aNativeLayer));
            // If the drive cannot be built, mImage stays null and the finally block has nothing to
            // close.
            mImage = new MemStickImage(image, imageSize);
            // Order matters here. The content check uses the unscaled image, scaling may then
            // shrink the image, and verifyImageFitsDrive must run afterwards so it sees the scaled
            // size.
            verifyContentFitsDrive(drive, mImage);
            prepareImageForDownloadToDrive(drive, mImage);
            verifyImageFitsDrive(drive, mImage);
            aLogger.debug("Attempt to flash Memory Stick on drive: " + windowsDriveLetter);
            downloadImage(drive, mImage);

        } finally {
            if (mImage != null) {
                mImage.closeImage();
            }

        }
    }

    /**
     * Verifies that the new contentsize does not exceeds the Memory Stick size.
     *
     * @param aMemStickDrive
     * @param aMemStickImage
     * @throws MemStickContentException
     */
    void verifyContentFitsDrive(MemStickDrive aMemStickDrive, MemStickImage aMemStickImage)
            throws MemStickContentException {
        // Compares the image's getFileSize with the drive size taken from the drive's boot sector;
        // equal values pass.
        long deviceSize = aMemStickDrive.getMemStickSize();
        long contentSize = aMemStickImage.getFileSize();
        if (deviceSize < contentSize) {
            String str = "The content on the image will not fit this device. "
                    + "(Content size = " + contentSize + " bytes, DeviceSize = "
                    + deviceSize + " bytes.)";
            aLogger.error(MemStickErrorCodes.EC_C1_009, str);

            throw new MemStickContentException(str);
        }
    }

    void verifyImageFitsDrive(MemStickDrive aMemStickDrive, MemStickImage aMemStickImage)
            throws MemStickScaleException {
        long imageSize = aMemStickImage.getImageSize();
        long deviceSize = aMemStickDrive.getMemStickSize();
        // This runs after scaling, so an image that could not be shrunk enough is rejected here.
        // Equal sizes pass.
        if (imageSize > deviceSize) {
            String str = "Image scaling: The image will not fit this device. "
                    + "(Imagesize = " + imageSize + " bytes, DeviceSize = "
                    + deviceSize + " bytes.)";
            aLogger.error(MemStickErrorCodes.EC_C1_013, str);
            throw new MemStickScaleException(str);
        }
    }

    void prepareImageForDownloadToDrive(MemStickDrive aMemStickDrive, MemStickImage aMemStickImage)
            throws MemStickSizeException {

        long nbrOfClustersToBeDownSized;
        long newTotalNbrOfSectors;
        long blocksPerCluster = aMemStickImage.getSectorsPerCluster();
        long totalNbrOfSectors = aMemStickImage.getTotalNumberOfSectors();

        // This is zero when the image already fits. Otherwise the excess bytes are rounded up to
        // whole clusters and turned into a number of sectors to drop.
        long nbrOfBytesToDownSize = getNbrOfBytesToDownSize(aMemStickImage, aMemStickDrive);
        nbrOfClustersToBeDownSized =
                getNbrOfClustersToBeDownSized(nbrOfBytesToDownSize, aMemStickImage);

        long nbrOfclusters = aMemStickImage.getNbrOfClusters();
        newTotalNbrOfSectors =
                calculateNewTotalNbrOfSectors(
                        totalNbrOfSectors,
                        nbrOfClustersToBeDownSized,
                        blocksPerCluster
                        );

        // Scaling happens only when some clusters must go and their number stays within the
        // FAT-type limit. For example, an image of 70000 clusters may drop at most 4475.
        if ((nbrOfClustersToBeDownSized <= getMaximumDownSizeCluster(nbrOfclusters)) &&
                (newTotalNbrOfSectors != totalNbrOfSectors)) {
            aMemStickImage.scaleImage(newTotalNbrOfSectors);
        } else {
            // This branch is reached when nothing needs removing or when too many clusters would
            // go. A drive more than 4 percent larger than the image is refused: an image of
            // 1000000 sectors allows a drive of up to 1040000 sectors, so 1050000 throws.
            if (aMemStickDrive.getTotalNbrOfSectors() >
                Math.floor(totalNbrOfSectors * 1.04)) {
                String sErrorMessage =
                        "Image scaling: The drive is larger than the image.  "
                                + "This would result in a reduced drive size "
                                + "which is not allowed.";
                aLogger.error(MemStickErrorCodes.EC_C1_012, sErrorMessage);
                throw new MemStickSizeException(sErrorMessage);
            }
        }
    }

    private long getNbrOfClustersToBeDownSized(
            long nbrOfBytesToDownSized,
            MemStickImage aMemStickImage) {
        long nbrOfClustersToBeDownSized;
        long bytesPerSector = aMemStickImage.getBytesPerSector();
        long blocksPerCluster = aMemStickImage.getSectorsPerCluster();

        // Rounded up to whole clusters
        nbrOfClustersToBeDownSized =
                (nbrOfBytesToDownSized + bytesPerSector * blocksPerCluster - 1)
                        / (bytesPerSector * blocksPerCluster);
        return nbrOfClustersToBeDownSized;
    }

    private long getNbrOfBytesToDownSize(MemStickImage aMemStickImage,
            MemStickDrive aMemStickDrive) {
        // The value is clamped at zero, so an image smaller than the drive causes no shrinking at
        // all.
        long nbrOfBytesToDownSize =
                Math.max(
                        aMemStickImage.getImageSize()
                                - aMemStickDrive.getMemStickSize(),
                        0);
        return nbrOfBytesToDownSize;
    }

    private long calculateNewTotalNbrOfSectors(
            long totalNbrOfSectors,
            long nbrOfClustersToBeDownSized,
            long nbrOfSectorsPerCluster) {
        long newTotalNbrOfSectors;

        // Example: 1000000 sectors minus 2 clusters of 8 sectors gives 999984.
        newTotalNbrOfSectors =
                totalNbrOfSectors
                        - nbrOfClustersToBeDownSized * nbrOfSectorsPerCluster;
        return newTotalNbrOfSectors;
    }

    private long getMaximumDownSizeCluster(long nbrOfClusters) {
        long maximumDownSizeCluster = 0;

        // 4085 and 65525 are the cluster counts that separate FAT12, FAT16 and FAT32. The limit
        // keeps the shrunken cluster count at or above the lower bound of the image's current
        // type. Below 4085 every cluster may go.
        if (nbrOfClusters < 4085L) {
            maximumDownSizeCluster = nbrOfClusters;
        } else if (nbrOfClusters < 65525L) {
            maximumDownSizeCluster =
                    nbrOfClusters - 4085L;
        } else {
            maximumDownSizeCluster =
                    nbrOfClusters - 65525L;
        }
        return maximumDownSizeCluster;
    }

    /**
     * Sends the new image to the Memory Stick. The drive is closed afterwards.
     *
     */
    private void downloadImage(MemStickDrive mMemStickDrive, MemStickImage mImage)
            throws IOException,
                    MemStickException, MemStickChannelOpenException {
        long bytesWritten = 0;
        byte[] content = null;

        try {
            // The sector size is fixed at 512 here, regardless of the image's own bytes-per-sector
            // value.
            int bytesPerSector = 512;
            mImage.resetImageStream();
            mMemStickDrive.open();
            content = new byte[BUFFER_SIZE];
            // The first read passes getFatStartAddress, and every later read in the loop passes 0.
            int potentialBytesInBuffer = mImage.readData(content, mImage.getFatStartAddress());
            // When the image was scaled, the total-sector count is rewritten inside this first
            // buffer before it is written, so the drive receives the reduced count.
            if (mImage.isScaled()) {
                FATBootStructure.setNewTotSec(content,
                        mImage.getTotalNumberOfSectors());
            }
            do {
                // Example: a read of 1000 bytes leaves 488 bytes in its last sector, so 24 bytes
                // of 0xFF bring the write to 1024, a whole number of sectors.
                if (potentialBytesInBuffer % bytesPerSector != 0) {
                    // The padding fills the last partial sector of the read.
                    int paddingLen = bytesPerSector - (potentialBytesInBuffer % bytesPerSector);
                    // Fill the holes with 0xFF.
                    for (int index = potentialBytesInBuffer;
                            index < potentialBytesInBuffer + paddingLen; index++) {
                        content[index] = (byte) 0xFF;
                    }
                    potentialBytesInBuffer = potentialBytesInBuffer + paddingLen;
                }

                // Only the bytes read, plus padding, are sent.
                byte[] toWrite = (potentialBytesInBuffer == content.length)
                        ? content : Arrays.copyOf(content, potentialBytesInBuffer);
                // A false result aborts the download with MemStickException, and the finally block
                // still closes the drive.
                boolean success = mMemStickDrive.write(toWrite, bytesWritten);
                if (!success) {
                    String str = "Could not write data to mem stick drive.";
                    aLogger.error(MemStickErrorCodes.EC_C1_016, str);
                    throw new MemStickException(str);
                }
                // The offset moves forward by the number of bytes sent, so each write lands
                // directly after the last.
                bytesWritten += toWrite.length;

                // The loop ends only once a read returns 0 or less. A read that fills less than
                // the buffer does not by itself end the loop.
                potentialBytesInBuffer = mImage.readData(content, 0);
            }
            while (potentialBytesInBuffer > 0);

        } finally {
            // This runs on success and failure alike, so the channel is released and the byte
            // count logged even after a failed write.
            mMemStickDrive.close();
            aLogger.info("Wrote " + bytesWritten + " bytes to memory stick in drive " +
                    mMemStickDrive.getSymbolicLink());
        }
    }

    /**
     * Returns the symbolic link to the Windows Drive.
     *
     * @param windowsDriveLetter
     * @return
     */
    private String getSymbolicLink(char windowsDriveLetter) {
        // For drive letter E this builds the Windows device path \\.\E:, which the drive later
        // passes to the channel's open.
        return "\\\\.\\" + Character.toString(windowsDriveLetter) + ":";
    }
}
