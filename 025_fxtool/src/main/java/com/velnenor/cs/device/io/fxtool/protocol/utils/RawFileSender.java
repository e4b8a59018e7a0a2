/*
 * Sends a file to a partition using only the partition, transfer timeout, flash timeout and size
 * fields. sendFile builds that parameter string first, then hands it and the stream to
 * FileSender.sendFile. Because of this order, a failed partition lookup throws before the channel
 * stream is opened.
 */
package com.velnenor.cs.device.io.fxtool.protocol.utils;

import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 *         Helper class for sending files to a specified partition.
 */
public final class RawFileSender {

    private RawFileSender() {
        // Helper class
    }

    static void sendFile(FxToolChannel pChannel,
                            InputStream pInputStream,
                            String pEntryNameInLowerCase,
                            int pTimeout,
                            long pFileSize,
                            boolean pIsPartitionImage,
                            List<String> pAvailablePartitions,
                            FileToPartitionMapper pFileToPartitionMapper,
                            VirtualPartitions pVirtualPartitions) throws IOException {
        // The partition name comes from pEntryNameInLowerCase, so candidates are built from the
        // lower-case name.
        FileSender.sendFile(pChannel, pInputStream, buildParameters(pEntryNameInLowerCase,
                                                                    pTimeout,
                                                                    pFileSize,
                                                                    pIsPartitionImage,
                                                                    pAvailablePartitions,
                                                                    pFileToPartitionMapper,
                                                                    pVirtualPartitions));
    }

    private static String buildParameters(String pFileName,
                                         int pTimeout,
                                         long pFileSize,
                                         boolean pIsPartitionImage,
                                         List<String> pAvailablePartitions,
                                         FileToPartitionMapper pFileToPartitionMapper,
                                         VirtualPartitions pVirtualPartitions) throws IOException {
        // The partition field is always included, even when pAvailablePartitions is empty; a
        // non-image then matches only virtual partitions or throws. Example: "boot.img" as a
        // non-image, on a device that lists "boot_a", with timeout 60 and size 1024, gives
        // PARTITION="boot_a";TRANSFER_TIMEOUT="40000";FLASH_TIMEOUT="60";SIZE="1024";.
        return FileSender.buildPartitionParameter(pFileName,
                                                  pIsPartitionImage,
                                                  pAvailablePartitions,
                                                  pFileToPartitionMapper,
                                                  pVirtualPartitions) +
               FileSender.buildTransferTimeoutParameter() +
               FileSender.buildFlashTimeoutParameter(pTimeout) +
               FileSender.buildSizeParameter(pFileSize);
    }
}
