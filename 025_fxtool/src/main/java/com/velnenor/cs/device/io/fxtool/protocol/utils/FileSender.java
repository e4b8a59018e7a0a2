/*
 * Builds the semicolon-terminated KEY="value"; fields that describe an fxtool stream, and sends an
 * input stream over a channel with them. sendFile opens the channel stream with the finished
 * parameter string, writes the whole input, then closes the stream, in that order.
 * buildPartitionParameter picks either a GPT image target with a LUN or a partition name resolved
 * from the file name by PartitionParamaterBuilder. The other builders return fixed-format timeout
 * and size fields that callers append after it.
 */
package com.velnenor.cs.device.io.fxtool.protocol.utils;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FileToPartitionMapper;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.VirtualPartitions;
import com.velnenor.cs.device.io.fxtool.memory.api.MemoryConfigurationFactory;
import com.velnenor.cs.device.io.fxtool.protocol.PartitionNameException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

/**
 *         Helper class for sending files to a specified partition.
 */
public final class FileSender {

    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    private FileSender() {
        // Helper class
    }

    /**
     * The parameters must be complete before openStream, since they are passed only there and not
     * with the write.
     */
    static void sendFile(FxToolChannel pChannel, InputStream pInputStream, String pParameters) throws IOException {
        aLogger.debug("\tSending file using parameters: " + pParameters);
        pChannel.openStream(pParameters);
        pChannel.writeStream(pInputStream);
        pChannel.closeStream();
    }

    static String buildPartitionParameter(String pFileName,
                                          boolean pIsPartitionImage,
                                          List<String> pAvailablePartitions,
                                          FileToPartitionMapper pFileToPartitionMapper,
                                          VirtualPartitions pVirtualPartitions) throws IOException {
        // Example: "system.img" as an image with LUN "4" gives PARTITION="__GPT__:4"; and with no
        // LUN gives PARTITION="__GPT__:0";. As a non-image whose resolved name is "boot_a" it
        // gives PARTITION="boot_a";.
        if (pFileName != null) {
            String vParam = "PARTITION=\"";
            if (pIsPartitionImage) {
                aLogger.debug("\t" + pFileName + " is treated as a partition image");
                vParam += "__GPT__";
                // The LUN is looked up by the raw file name, and an image with no configured LUN
                // falls back to LUN 0.
                Optional<String> vLun = MemoryConfigurationFactory.getLun(pFileName);
                if (vLun.isPresent()) {
                    vParam += ":" + vLun.get();
                } else {
                    vParam += ":0";
                }
            } else {
                // Name resolution throws PartitionNameException when the name has no extension or
                // matches no device or virtual partition.
                vParam += PartitionParamaterBuilder.getPartitionFromFileName(pFileName,
                                                   pAvailablePartitions,
                                                   pFileToPartitionMapper,
                                                   pVirtualPartitions);
            }
            vParam += "\";";
            return vParam;
        } else {
            throw new PartitionNameException("File name cannot be null. " +
                                                "Impossible to know where you want to send null");
        }
    }

    static String buildTransferTimeoutParameter() {
        // The same constant is sent for every file, whatever its size.
        return "TRANSFER_TIMEOUT=\"40000\";";
    }

    static String buildFlashTimeoutParameter(int pTimeout) {
        // Example: 300 gives FLASH_TIMEOUT="300";.
        return "FLASH_TIMEOUT=\"" + pTimeout + "\";";
    }

    static String buildSizeParameter(long pTotalSize) {
        // The size is a long, so sizes beyond the int range are written in full.
        return "SIZE=\"" + pTotalSize + "\";";
    }
}
